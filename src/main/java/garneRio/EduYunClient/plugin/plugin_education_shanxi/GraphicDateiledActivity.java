package garneRio.EduYunClient.plugin.plugin_education_shanxi;

/**
 * An article (text and pictures) of a section: the detail page without the player.
 */
public class GraphicDateiledActivity extends VideoDateiledActivity {
    @Override
    protected boolean isVideo() {
        return false;
    }
}

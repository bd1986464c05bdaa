/*
 * Reads the chat face texts from the "emoji" asset, one per line, into an in-memory list. The list
 * stays empty until initEmoji runs.
 */
package garneRio.EduYunClient.emoji;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat faces: each a text such as "[微笑]" that messages carry, read from the asset "emoji".
 */
public class FaceConversionUtil {
    private final Context mContext;
    private final List<String> faces = new ArrayList<>();

    public FaceConversionUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * clear() makes each call rebuild the list from scratch. Blank lines are skipped and kept
     * lines are trimmed, so "  [x] " is stored as "[x]". On a read error, the faces read so far
     * stay and the error is only printed.
     */
    public void initEmoji() {
        faces.clear();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open("emoji"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null)
                if (line.trim().length() > 0)
                    faces.add(line.trim());
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

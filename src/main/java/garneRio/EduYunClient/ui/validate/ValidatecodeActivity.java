package garneRio.EduYunClient.ui.validate;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.ui.base.BaseActivity;

/**
 * Asks for the verification code that the server wants (enum_erro 6) and then sends the request
 * that it held back (currentTcp) again.
 */
public class ValidatecodeActivity extends BaseActivity {
    public static TcpClient currentTcp;
}

/*
 * Implemented by whatever can hand out the share page address provider.
 */
package garneRio.EduYunClient.support.inf;

public interface onHostNetWorkInterface {
    NetWorkUtilsInterface getHostNetWorkInterface();
}

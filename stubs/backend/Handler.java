package backend;

/** Stands in for one server-side command of the app's server: answers one (command, command2). */
public interface Handler {
    /** Returns the reply's context: a JSONObject, a JSONArray, or null. */
    Object handle(Request req) throws Exception;
}

package backend;

/** Thrown by a handler to answer with the error envelope and its own enum_erro and message. */
public class Refusal extends Exception {
    public final int code;

    public Refusal(int code, String message) {
        super(message);
        this.code = code;
    }

    /** An ordinary refusal (wrong password, missing item): enum_erro 3. */
    public Refusal(String message) {
        this(3, message);
    }
}

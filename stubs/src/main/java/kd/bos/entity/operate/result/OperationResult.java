// Stand-in of the platform: what an operation gives back, its validation errors and its message.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private final List<String> errors = new ArrayList<>();
    private String message;

    public List<String> getErrors() {
        return errors;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

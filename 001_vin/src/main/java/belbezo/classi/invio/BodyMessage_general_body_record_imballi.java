/*
 * Groups a progressivototali string with a list of imballi_body entries. The two are set and read
 * independently, and nothing here ties the string to the list's length or contents.
 */
package belbezo.classi.invio;

import java.util.List;

public class BodyMessage_general_body_record_imballi {
    String progressivototali;
    List<BodyMessage_general_body_record_imballi_body> body;

    public String getProgressivototali() {
        return progressivototali;
    }

    public void setProgressivototali(String progressivototali) {
        this.progressivototali = progressivototali;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through it changes this
     * object.
     */
    public List<BodyMessage_general_body_record_imballi_body> getBody() {
        return body;
    }

    public void setBody(List<BodyMessage_general_body_record_imballi_body> body) {
        this.body = body;
    }

    public BodyMessage_general_body_record_imballi(String progressivototali, List<BodyMessage_general_body_record_imballi_body> body) {
        this.progressivototali = progressivototali;
        this.body = body;
    }
}

/*
 * Holds a list of BodyMessage_A_body_certificati_body entries together with progressivototali kept
 * as text, both stored exactly as passed.
 */
package belbezo.classi.invio;

import java.util.List;

public class BodyMessage_A_body_certificati {
    String progressivototali;
    List<BodyMessage_A_body_certificati_body> body;

    /**
     * Keeps the caller's list reference, so later changes to that list show through getBody;
     * nothing here checks that progressivototali matches the list size.
     */
    public BodyMessage_A_body_certificati(String progressivototali, List<BodyMessage_A_body_certificati_body> body) {
        this.progressivototali = progressivototali;
        this.body = body;
    }

    public String getProgressivototali() {
        return progressivototali;
    }

    public void setProgressivototali(String progressivototali) {
        this.progressivototali = progressivototali;
    }

    public List<BodyMessage_A_body_certificati_body> getBody() {
        return body;
    }

    public void setBody(List<BodyMessage_A_body_certificati_body> body) {
        this.body = body;
    }

}

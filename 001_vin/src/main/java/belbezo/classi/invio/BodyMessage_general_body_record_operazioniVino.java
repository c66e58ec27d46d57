/*
 * Combines a progressivototali string with a list of operazioniVino_body entries, both given to
 * the constructor and replaceable later; neither value is checked against the other.
 */
package belbezo.classi.invio;

import java.util.List;

public class BodyMessage_general_body_record_operazioniVino {
    String progressivototali;
    List<BodyMessage_general_body_record_operazioniVino_body> body;

    /**
     * The list reference is stored as passed, so later changes to the caller's list show up here,
     * and a null list is accepted.
     */
    public BodyMessage_general_body_record_operazioniVino(String progressivototali, List<BodyMessage_general_body_record_operazioniVino_body> body) {
        this.progressivototali = progressivototali;
        this.body = body;
    }

    public String getProgressivototali() {
        return progressivototali;
    }

    public void setProgressivototali(String progressivototali) {
        this.progressivototali = progressivototali;
    }

    public List<BodyMessage_general_body_record_operazioniVino_body> getBody() {
        return body;
    }

    public void setBody(List<BodyMessage_general_body_record_operazioniVino_body> body) {
        this.body = body;
    }
}

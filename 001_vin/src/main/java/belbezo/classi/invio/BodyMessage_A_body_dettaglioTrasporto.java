/*
 * Groups BodyMessage_A_body_dettaglioTrasporto_body entries under a progressivototali string and
 * serves as the dettaglio_trasporto section of BodyMessage_A_body.
 */
package belbezo.classi.invio;

import java.util.List;

public class BodyMessage_A_body_dettaglioTrasporto {

    String progressivototali;
    List<BodyMessage_A_body_dettaglioTrasporto_body> body;

    /**
     * Both values are kept exactly as passed; an empty list and a long list are accepted with any
     * progressivototali, since nothing compares the two.
     */
    public BodyMessage_A_body_dettaglioTrasporto(String progressivototali, List<BodyMessage_A_body_dettaglioTrasporto_body> body) {
        this.progressivototali = progressivototali;
        this.body = body;
    }

    public String getProgressivototali() {
        return progressivototali;
    }

    public void setProgressivototali(String progressivototali) {
        this.progressivototali = progressivototali;
    }

    public List<BodyMessage_A_body_dettaglioTrasporto_body> getBody() {
        return body;
    }

    public void setBody(List<BodyMessage_A_body_dettaglioTrasporto_body> body) {
        this.body = body;
    }
}

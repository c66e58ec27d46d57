package belbezo.classi.invio;

import java.util.List;

/**
 * IE813 transport detail section: a total counter and one entry per transport unit, as built by
 * RicercaClassiOperazioni.getTraspDettInvioIE813.
 */
public class BodyMessage_IE813_body_E_detttrasp {

    /**
     * The counter is text, not a number, so gson writes it as a JSON string; a null body list is
     * left out.
     */
    String progressivototali;
    List<BodyMessage_IE813_body_E_detttrasp_body> body;

    public BodyMessage_IE813_body_E_detttrasp(String progressivototali, List<BodyMessage_IE813_body_E_detttrasp_body> body) {
        this.progressivototali = progressivototali;
        this.body = body;
    }
}

package belbezo.classi.invio;

import java.util.List;

/**
 * IE813 guarantor section: a total counter, a language, and one entry per guarantor, as built by
 * RicercaClassiOperazioni.getGarantiInvioIE813.
 */
public class BodyMessage_IE813_body_E_garanti {

  /**
   * The counter is text, so gson writes it as a string; a null language or list is left out of the
   * output.
   */
  String progressivototali;
  String lingua;
  List<BodyMessage_IE813_body_E_garanti_body> body;

    public BodyMessage_IE813_body_E_garanti(String progressivototali, String lingua, List<BodyMessage_IE813_body_E_garanti_body> body) {
        this.progressivototali = progressivototali;
        this.lingua = lingua;
        this.body = body;
    }
}

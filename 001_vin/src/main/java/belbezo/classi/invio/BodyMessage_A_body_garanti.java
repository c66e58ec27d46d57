/*
 * Pairs two String values with a list of BodyMessage_A_body_garanti_body entries, which the
 * constructor, getters and setters store and return without any check.
 */
package belbezo.classi.invio;

import java.util.List;

public class BodyMessage_A_body_garanti {
    
  String progressivototali;
  String lingua;
  /**
   * The list reference is kept as passed, not copied. Adding to or clearing the caller's list, or
   * the one returned by getBody, changes this object too, and null is accepted.
   */
  List<BodyMessage_A_body_garanti_body> body;      

    public BodyMessage_A_body_garanti(String progressivototali, String lingua, List<BodyMessage_A_body_garanti_body> body) {
        this.progressivototali = progressivototali;
        this.lingua = lingua;
        this.body = body;
    }

    public String getProgressivototali() {
        return progressivototali;
    }

    public void setProgressivototali(String progressivototali) {
        this.progressivototali = progressivototali;
    }

    public String getLingua() {
        return lingua;
    }

    public void setLingua(String lingua) {
        this.lingua = lingua;
    }

    public List<BodyMessage_A_body_garanti_body> getBody() {
        return body;
    }

    public void setBody(List<BodyMessage_A_body_garanti_body> body) {
        this.body = body;
    }



}

/*
 * Holds a list of BodyMessage_A_body_dau_body entries plus two strings, progressivototali and
 * lingua, that belong to the section as a whole.
 */
package belbezo.classi.invio;

import java.util.List;

public class BodyMessage_A_body_dau {

    String progressivototali;
    String lingua;
    List<BodyMessage_A_body_dau_body> body;

    /**
     * Stores the list reference as given, not a copy. progressivototali is not derived from the
     * list, so it keeps whatever value the caller last set, even after entries are added.
     */
    public BodyMessage_A_body_dau(String progressivototali, String lingua, List<BodyMessage_A_body_dau_body> body) {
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

    public List<BodyMessage_A_body_dau_body> getBody() {
        return body;
    }

    public void setBody(List<BodyMessage_A_body_dau_body> body) {
        this.body = body;
    }
}

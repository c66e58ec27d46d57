/*
 * Holds one string, competent_authorityoffice, as a separate typed section of BodyMessage_A_body;
 * the constructor and the setter store it without validation, null included.
 */
package belbezo.classi.invio;

public class BodyMessage_A_body_competentAuthorityoffice {
    String competent_authorityoffice;

    public  BodyMessage_A_body_competentAuthorityoffice(String competent_authorityoffice) {
        this.competent_authorityoffice = competent_authorityoffice;
    }

    public String getCompetent_authorityoffice() {
        return competent_authorityoffice;
    }

    public void setCompetent_authorityoffice(String competent_authorityoffice) {
        this.competent_authorityoffice = competent_authorityoffice;
    }
}

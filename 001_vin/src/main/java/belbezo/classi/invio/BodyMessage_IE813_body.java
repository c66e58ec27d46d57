/*
 * Holds two lists, one of BodyMessage_IE813_body_F and one of BodyMessage_IE813_body_E. Both are
 * kept as the very references passed or set, so later changes to those lists appear here, and
 * either may be null or empty.
 */
package belbezo.classi.invio;

import java.util.List;

public class BodyMessage_IE813_body {
    List<BodyMessage_IE813_body_F> bodyF;
    List<BodyMessage_IE813_body_E> bodyE;

    public BodyMessage_IE813_body(List<BodyMessage_IE813_body_F> bodyF, List<BodyMessage_IE813_body_E> bodyE) {
        this.bodyF = bodyF;
        this.bodyE = bodyE;
    }

    public List<BodyMessage_IE813_body_F> getBodyF() {
        return bodyF;
    }

    public void setBodyF(List<BodyMessage_IE813_body_F> bodyF) {
        this.bodyF = bodyF;
    }

    public List<BodyMessage_IE813_body_E> getBodyE() {
        return bodyE;
    }

    public void setBodyE(List<BodyMessage_IE813_body_E> bodyE) {
        this.bodyE = bodyE;
    }


}

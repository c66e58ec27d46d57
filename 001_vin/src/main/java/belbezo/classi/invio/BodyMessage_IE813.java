/*
 * Pairs a BodyMessage_IE813_head with a BodyMessage_IE813_body. Each is stored by reference as
 * passed and returned or replaced by getters and setters; null is accepted and nothing is checked.
 */
package belbezo.classi.invio;

public class BodyMessage_IE813 {

    BodyMessage_IE813_head head;
    BodyMessage_IE813_body body;

    public BodyMessage_IE813(BodyMessage_IE813_head head, BodyMessage_IE813_body body) {
        this.head = head;
        this.body = body;
    }

    public BodyMessage_IE813_head getHead() {
        return head;
    }

    public void setHead(BodyMessage_IE813_head head) {
        this.head = head;
    }

    public BodyMessage_IE813_body getBody() {
        return body;
    }

    public void setBody(BodyMessage_IE813_body body) {
        this.body = body;
    }

}

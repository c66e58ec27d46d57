/*
 * Pairs a head part and a body part of a message of kind A; the constructor takes both, and either
 * can be replaced afterwards through its setter.
 */
package belbezo.classi.invio;

public class BodyMessage_A {

     BodyMessage_A_head head;
     BodyMessage_A_body body;

    public BodyMessage_A(BodyMessage_A_head head, BodyMessage_A_body body) {
        this.head = head;
        this.body = body;
    }

    public BodyMessage_A_head getHead() {
        return head;
    }

    public void setHead(BodyMessage_A_head head) {
        this.head = head;
    }

    public BodyMessage_A_body getBody() {
        return body;
    }

    public void setBody(BodyMessage_A_body body) {
        this.body = body;
    }
}

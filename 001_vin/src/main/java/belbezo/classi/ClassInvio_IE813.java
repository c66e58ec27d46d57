/*
 * Pairs a shared header type with an IE813 body in one holder using plain getters and setters;
 * both references are null until set and are returned exactly as stored.
 */
package belbezo.classi;

import belbezo.classi.invio.BodyMessage_IE813;
import belbezo.classi.invio.HeaderMessage;

public class ClassInvio_IE813 {
    HeaderMessage header_message;
    BodyMessage_IE813 body_message;

    public HeaderMessage getHeader_message() {
        return header_message;
    }

    public void setHeader_message(HeaderMessage header_message) {
        this.header_message = header_message;
    }

    public BodyMessage_IE813 getBody_message() {
        return body_message;
    }

    public void setBody_message(BodyMessage_IE813 body_message) {
        this.body_message = body_message;
    }
}

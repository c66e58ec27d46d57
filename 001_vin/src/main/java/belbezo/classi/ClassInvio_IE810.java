/*
 * Pairs a header and an IE810 body in one holder with plain getters and setters and no logic; both
 * references are null until their setters run.
 */
package belbezo.classi;

import belbezo.classi.invio.BodyMessage_IE810;
import belbezo.classi.invio.HeaderMessage;

public class ClassInvio_IE810 {

    HeaderMessage header_message;
    BodyMessage_IE810 body;

    public HeaderMessage getHeader_message() {
        return header_message;
    }

    public void setHeader_message(HeaderMessage header_message) {
        this.header_message = header_message;
    }

    public BodyMessage_IE810 getBody() {
        return body;
    }

    public void setBody(BodyMessage_IE810 body) {
        this.body = body;
    }
}

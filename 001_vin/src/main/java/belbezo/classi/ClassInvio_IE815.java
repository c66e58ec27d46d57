/*
 * Groups a header and a body for the IE815 message. The body bundles three lists of sections: the
 * A and C parts come from belbezo.classi.invio, while the B part and its head record are defined
 * here. The holder and its nested types only store the values passed in, with no checks and no
 * derived fields. Because each constructor takes its parts, a complete message is assembled
 * bottom-up: a BodyMessage_B_head, then the BodyMessage_B objects that wrap it, then the three
 * lists into a BodyMessage, and finally that body and a HeaderMessage set on the holder.
 */
package belbezo.classi;

import belbezo.classi.invio.BodyMessage_A;
import belbezo.classi.invio.BodyMessage_C;

import java.util.List;

/**
 * Holder for the IE815 send. Note that HeaderMessage and BodyMessage here are the nested classes
 * below, not the ones in belbezo.classi.invio that the other holders import.
 */
public class ClassInvio_IE815 {
    /**
     * Package-private with no initialiser, so getHeader_message returns null until
     * setHeader_message is called; the same holds for body_message.
     */
    HeaderMessage header_message;
    BodyMessage body_message;

    public HeaderMessage getHeader_message() {
        return header_message;
    }

    public void setHeader_message(HeaderMessage header_message) {
        this.header_message = header_message;
    }

    public BodyMessage getBody_message() {
        return body_message;
    }

    public void setBody_message(BodyMessage body_message) {
        this.body_message = body_message;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing ClassInvio_IE815 and must
     * be created as outer.new BodyMessage_B(...). The static HeaderMessage and BodyMessage need no
     * outer instance.
     */
    public class BodyMessage_B {
        BodyMessage_B_head head;
        String producer_number;

        /**
         * Stores the head reference as given. One BodyMessage_B_head passed to several B records
         * is therefore shared by all of them, and a change made through one of them shows in every
         * one.
         */
        public BodyMessage_B(BodyMessage_B_head head, String producer_number) {
            this.head = head;
            this.producer_number = producer_number;
        }

        public BodyMessage_B_head getHead() {
            return head;
        }

        public void setHead(BodyMessage_B_head head) {
            this.head = head;
        }

        public String getProducer_number() {
            return producer_number;
        }

        public void setProducer_number(String producer_number) {
            this.producer_number = producer_number;
        }
    }

    /**
     * Also a non-static inner class, created through an enclosing ClassInvio_IE815 instance. The
     * four totrecord fields hold counts as text, and nothing in this class derives them from the
     * lists in BodyMessage, so the caller must keep them in step with those lists.
     */
    public class BodyMessage_B_head {

        String identificativo_draft;
        String codice_identificativodichiarante;
        String codice_identificativoarc;
        String codice_messaggio;
        String numero_file;
        String tipo_record;
        String codice_submission;
        String totrecord_b;
        String totrecord_c;
        String totrecord_f;
        String totrecord_k;
        String data_trasmissione;

        /**
         * All twelve parameters are Strings taken by position, in the same order as the field
         * declarations from identificativo_draft to data_trasmissione. If two arguments are
         * swapped, the code still compiles and the values land in the wrong fields without any
         * error.
         */
        public BodyMessage_B_head(String identificativo_draft, String codice_identificativodichiarante, String codice_identificativoarc, String codice_messaggio, String numero_file, String tipo_record, String codice_submission, String totrecord_b, String totrecord_c, String totrecord_f, String totrecord_k, String data_trasmissione) {
            this.identificativo_draft = identificativo_draft;
            this.codice_identificativodichiarante = codice_identificativodichiarante;
            this.codice_identificativoarc = codice_identificativoarc;
            this.codice_messaggio = codice_messaggio;
            this.numero_file = numero_file;
            this.tipo_record = tipo_record;
            this.codice_submission = codice_submission;
            this.totrecord_b = totrecord_b;
            this.totrecord_c = totrecord_c;
            this.totrecord_f = totrecord_f;
            this.totrecord_k = totrecord_k;
            this.data_trasmissione = data_trasmissione;
        }

        public String getIdentificativo_draft() {
            return identificativo_draft;
        }

        public void setIdentificativo_draft(String identificativo_draft) {
            this.identificativo_draft = identificativo_draft;
        }

        public String getCodice_identificativodichiarante() {
            return codice_identificativodichiarante;
        }

        public void setCodice_identificativodichiarante(String codice_identificativodichiarante) {
            this.codice_identificativodichiarante = codice_identificativodichiarante;
        }

        public String getCodice_identificativoarc() {
            return codice_identificativoarc;
        }

        public void setCodice_identificativoarc(String codice_identificativoarc) {
            this.codice_identificativoarc = codice_identificativoarc;
        }

        public String getCodice_messaggio() {
            return codice_messaggio;
        }

        public void setCodice_messaggio(String codice_messaggio) {
            this.codice_messaggio = codice_messaggio;
        }

        public String getNumero_file() {
            return numero_file;
        }

        public void setNumero_file(String numero_file) {
            this.numero_file = numero_file;
        }

        public String getTipo_record() {
            return tipo_record;
        }

        public void setTipo_record(String tipo_record) {
            this.tipo_record = tipo_record;
        }

        public String getCodice_submission() {
            return codice_submission;
        }

        public void setCodice_submission(String codice_submission) {
            this.codice_submission = codice_submission;
        }

        public String getTotrecord_b() {
            return totrecord_b;
        }

        public void setTotrecord_b(String totrecord_b) {
            this.totrecord_b = totrecord_b;
        }

        public String getTotrecord_c() {
            return totrecord_c;
        }

        public void setTotrecord_c(String totrecord_c) {
            this.totrecord_c = totrecord_c;
        }

        public String getTotrecord_f() {
            return totrecord_f;
        }

        public void setTotrecord_f(String totrecord_f) {
            this.totrecord_f = totrecord_f;
        }

        public String getTotrecord_k() {
            return totrecord_k;
        }

        public void setTotrecord_k(String totrecord_k) {
            this.totrecord_k = totrecord_k;
        }

        public String getData_trasmissione() {
            return data_trasmissione;
        }

        public void setData_trasmissione(String data_trasmissione) {
            this.data_trasmissione = data_trasmissione;
        }
    }

    /**
     * A static nested class, so it can be created without a ClassInvio_IE815 instance. Its
     * constructor takes seven Strings by position in field order, which puts iva_autorizzato last
     * even though its getter and setter appear first below.
     */
    public static class HeaderMessage {

        String nome_flusso;
        String codice_identificativo;
        String codice_ufficio;
        String numero_autorizzato;
        String ufficio_riservato;
        String flusso_numero;
        String iva_autorizzato;

        public HeaderMessage(String nome_flusso, String codice_identificativo, String codice_ufficio, String numero_autorizzato, String ufficio_riservato, String flusso_numero, String iva_autorizzato) {
            this.nome_flusso = nome_flusso;
            this.codice_identificativo = codice_identificativo;
            this.codice_ufficio = codice_ufficio;
            this.numero_autorizzato = numero_autorizzato;
            this.ufficio_riservato = ufficio_riservato;
            this.flusso_numero = flusso_numero;
            this.iva_autorizzato = iva_autorizzato;
        }

        public String getIva_autorizzato() {
            return iva_autorizzato;
        }

        public void setIva_autorizzato(String iva_autorizzato) {
            this.iva_autorizzato = iva_autorizzato;
        }

        public String getNome_flusso() {
            return nome_flusso;
        }

        public void setNome_flusso(String nome_flusso) {
            this.nome_flusso = nome_flusso;
        }

        public String getCodice_identificativo() {
            return codice_identificativo;
        }

        public void setCodice_identificativo(String codice_identificativo) {
            this.codice_identificativo = codice_identificativo;
        }

        public String getCodice_ufficio() {
            return codice_ufficio;
        }

        public void setCodice_ufficio(String codice_ufficio) {
            this.codice_ufficio = codice_ufficio;
        }

        public String getNumero_autorizzato() {
            return numero_autorizzato;
        }

        public void setNumero_autorizzato(String numero_autorizzato) {
            this.numero_autorizzato = numero_autorizzato;
        }

        public String getUfficio_riservato() {
            return ufficio_riservato;
        }

        public void setUfficio_riservato(String ufficio_riservato) {
            this.ufficio_riservato = ufficio_riservato;
        }

        public String getFlusso_numero() {
            return flusso_numero;
        }

        public void setFlusso_numero(String flusso_numero) {
            this.flusso_numero = flusso_numero;
        }
    }

    /**
     * Static, yet its bodyb list holds instances of the inner BodyMessage_B, and each of those
     * still needs an enclosing holder. It has no getters or setters, so code inside belbezo.classi
     * reads the three lists as fields, and code outside the package can reach them only through
     * reflection.
     */
    public static class BodyMessage {
        List<BodyMessage_A> bodya;
        List<BodyMessage_B> bodyb;
        List<BodyMessage_C> bodyc;

        /**
         * Keeps the three list references as passed, with no copying and no null checks. Any of
         * the lists may be null, and later changes to a passed list appear in this body.
         */
        public BodyMessage(List<BodyMessage_A> bodya, List<BodyMessage_B> bodyb, List<BodyMessage_C> bodyc) {
            this.bodya = bodya;
            this.bodyb = bodyb;
            this.bodyc = bodyc;
        }
    }
}

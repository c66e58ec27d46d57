package belbezo.classi;

/**
 * The conditions (Cnnn) of the e-AD messages: one method per condition code, each telling whether
 * a field may, must or must not be filled given the fields it depends on. A method returns "" when
 * the field is fine, else "#ERR:" followed by the reason; callers drop the first four characters
 * and put the field's label in front. Written from its callers (Ie815/Ie818 and the Finestra*
 * windows): the codes used are those of the forms (destination type 1-Deposito fiscale,
 * 2-Destinatario registrato, 3-Destinatario registrato temporaneamente, 4-Consegna diretta,
 * 5-Destinatario esente, 6-Esportazione, 8-Destinazione sconosciuta; origin 1-Deposito fiscale,
 * 2-Importazione; transport arranger 3-Proprietario, 4-Altro; guarantor type digits 1-Speditore,
 * 2-Trasportatore, 3-Proprietario, 4-Destinatario). A value that is empty or a number equal to
 * zero (the forms put "0" in empty numeric fields) counts as not filled.
 */
public class Condizioni {

    /**
     * Not filled means null, blank, or a number equal to zero. For example, "", " ", "0" and
     * "0.00" give false. "abc" and "0,5" give true, because Double does not parse a comma.
     */
    private boolean pieno(String valore) {
        if (valore == null || valore.trim().equals("")) {
            return false;
        }
        try {
            return Double.parseDouble(valore.trim()) != 0;
        } catch (NumberFormatException ex) {
            return true;
        }
    }

    /**
     * Exact, case-sensitive match; a null codice never matches.
     */
    private boolean tra(String codice, String... codici) {
        for (String c : codici) {
            if (c.equals(codice)) {
                return true;
            }
        }
        return false;
    }

    private String obbligatorio(String valore, String condizione) {
        return pieno(valore) ? "" : "#ERR:(Il campo è obbligatorio se " + condizione + ")";
    }

    private String vietato(String valore, String condizione) {
        return pieno(valore) ? "#ERR:(Il campo non deve essere valorizzato se " + condizione + ")" : "";
    }

    // Luogo di spedizione - codice identificativo
    public String C001(String tipo_speditore, String valore) {
        // Every code argument compared with equals must not be null. A code other than 1 (2, or an
        // unknown code) forbids the value.
        if (tipo_speditore.equals("1")) {
            return obbligatorio(valore, "\"Origine della spedizione\" è 1-Deposito fiscale");
        }
        return vietato(valore, "\"Origine della spedizione\" non è 1-Deposito fiscale");
    }

    // Luogo di spedizione - altri campi (facoltativi per il deposito fiscale)
    public String C002(String tipo_speditore, String valore) {
        if (tipo_speditore.equals("1")) {
            return "";
        }
        return vietato(valore, "\"Origine della spedizione\" non è 1-Deposito fiscale");
    }

    // Ufficio di spedizione (importazione)
    public String C003(String tipo_speditore, String valore) {
        if (tipo_speditore.equals("2")) {
            return obbligatorio(valore, "\"Origine della spedizione\" è 2-Importazione");
        }
        return vietato(valore, "\"Origine della spedizione\" non è 2-Importazione");
    }

    // Destinatario - codice identificativo
    public String C004(String tipo_messaggio, String tipo_destinazione, String valore) {
        // The order matters: 8 forbids first, then 6 with message type 2, then 1-4 require. Type
        // 5, and type 6 with another message type, accept anything.
        if (tipo_destinazione.equals("8")) {
            return vietato(valore, "\"Tipo destinazione\" è 8-Destinazione sconosciuta");
        }
        if (tipo_destinazione.equals("6") && tipo_messaggio.equals("2")) {
            return vietato(valore, "\"Tipo destinazione\" è 6-Esportazione e \"Tipo messaggio\" è 2");
        }
        if (tra(tipo_destinazione, "1", "2", "3", "4")) {
            return obbligatorio(valore, "\"Tipo destinazione\" è 1, 2, 3 o 4");
        }
        return "";
    }

    // Destinatario - denominazione, indirizzo, cap, città, lingua
    public String C005(String tipo_messaggio, String tipo_destinazione, String valore) {
        if (tipo_destinazione.equals("8")) {
            return vietato(valore, "\"Tipo destinazione\" è 8-Destinazione sconosciuta");
        }
        // Every type except 8 requires the field, including 5 and 6.
        return obbligatorio(valore, "\"Tipo destinazione\" non è 8-Destinazione sconosciuta");
    }

    // Destinatario - numero civico
    public String C006(String tipo_messaggio, String tipo_destinazione, String valore) {
        if (tipo_destinazione.equals("8")) {
            return vietato(valore, "\"Tipo destinazione\" è 8-Destinazione sconosciuta");
        }
        return "";
    }

    // Informazioni aggiuntive destinatario - codice stato membro
    public String C007(String tipo_destinazione, String valore) {
        if (tipo_destinazione.equals("5")) {
            return obbligatorio(valore, "\"Tipo destinazione\" è 5-Destinatario esente");
        }
        return vietato(valore, "\"Tipo destinazione\" non è 5-Destinatario esente");
    }

    // Informazioni aggiuntive destinatario - numero di serie del certificato di esenzione
    public String C008(String tipo_destinazione, String valore) {
        if (tipo_destinazione.equals("5")) {
            return "";
        }
        return vietato(valore, "\"Tipo destinazione\" non è 5-Destinatario esente");
    }

    // Luogo di consegna - codice identificativo
    public String C009(String tipo_destinazione, String valore) {
        // 1 requires the field, 2, 3 and 5 leave it optional, and any other type forbids it.
        if (tipo_destinazione.equals("1")) {
            return obbligatorio(valore, "\"Tipo destinazione\" è 1-Deposito fiscale");
        }
        if (tra(tipo_destinazione, "2", "3", "5")) {
            return "";
        }
        return vietato(valore, "\"Tipo destinazione\" non è 1, 2, 3 o 5");
    }

    // Luogo di consegna - denominazione
    public String C010(String tipo_destinazione, int compilati, String valore) {
        // Type 1 has no check here, unlike C011.
        if (tipo_destinazione.equals("4")) {
            return obbligatorio(valore, "\"Tipo destinazione\" è 4-Consegna diretta");
        }
        // compilati is the number of delivery-place fields filled; with 0 nothing is required.
        if (tra(tipo_destinazione, "2", "3", "5") && compilati > 0) {
            return obbligatorio(valore, "\"Tipo destinazione\" è 2, 3 o 5 e il luogo di consegna è indicato");
        }
        return "";
    }

    // Luogo di consegna - indirizzo, cap, città
    public String C011(String tipo_destinazione, int compilati, String valore) {
        if (tipo_destinazione.equals("4")) {
            return obbligatorio(valore, "\"Tipo destinazione\" è 4-Consegna diretta");
        }
        if (tra(tipo_destinazione, "1", "2", "3", "5") && compilati > 0) {
            return obbligatorio(valore, "il luogo di consegna è indicato");
        }
        return "";
    }

    // Lingua di un gruppo di testi: compilati è quanti testi del gruppo sono valorizzati
    public String C012(String lingua, int compilati) {
        if (compilati > 0) {
            return obbligatorio(lingua, "è valorizzato il testo a cui si riferisce");
        }
        return "";
    }

    // Luogo di consegna - numero civico
    public String C013(String tipo_destinazione, String valore) {
        if (tra(tipo_destinazione, "6", "8")) {
            return vietato(valore, "\"Tipo destinazione\" è 6-Esportazione o 8-Destinazione sconosciuta");
        }
        return "";
    }

    // Luogo di consegna - nessun campo per esportazione o destinazione sconosciuta
    public String C015(String tipo_destinazione, int compilati, String valore) {
        if (tra(tipo_destinazione, "6", "8")) {
            return vietato(valore, "\"Tipo destinazione\" è 6-Esportazione o 8-Destinazione sconosciuta");
        }
        return "";
    }

    // Ufficio di destinazione/esportazione
    public String C016(String tipo_destinazione, String valore) {
        if (tipo_destinazione.equals("6")) {
            return obbligatorio(valore, "\"Tipo destinazione\" è 6-Esportazione");
        }
        return vietato(valore, "\"Tipo destinazione\" non è 6-Esportazione");
    }

    /**
     * tipologia_garanti may hold several digits. For example, "14" gives false, "12" and "34" give
     * true.
     */
    private boolean garanteTerzo(String tipologia_garanti) {
        return tipologia_garanti.contains("2") || tipologia_garanti.contains("3");
    }

    // Garante - codice accisa, partita iva
    public String C018(String tipologia_garanti, String valore) {
        if (garanteTerzo(tipologia_garanti)) {
            return "";
        }
        return vietato(valore, "la tipologia garante non comprende 2-Trasportatore o 3-Proprietario");
    }

    // Garante - denominazione, indirizzo, cap, città
    public String C019(String tipologia_garanti, String valore) {
        if (garanteTerzo(tipologia_garanti)) {
            return "";
        }
        return vietato(valore, "la tipologia garante non comprende 2-Trasportatore o 3-Proprietario");
    }

    // Garante - denominazione, indirizzo, cap, città quando manca il codice accisa
    public String C020(String tipologia_garanti, String codice_identificativo, String valore) {
        // The name and address are required only for a guarantor of type 2 or 3 who has no excise
        // code.
        if (garanteTerzo(tipologia_garanti) && !pieno(codice_identificativo)) {
            return obbligatorio(valore, "il codice accisa del garante non è valorizzato");
        }
        return "";
    }

    // Numero civico: solo con l'indirizzo
    public String C021(String indirizzo, String numero_civico) {
        // The street number is never required here; it is refused only when the address is
        // missing.
        if (!pieno(indirizzo)) {
            return vietato(numero_civico, "l'indirizzo non è valorizzato");
        }
        return "";
    }

    // Azienda di trasporto - partita iva, numero civico (facoltativi)
    public String C023(String responsabile_trasp, String valore) {
        if (tra(responsabile_trasp, "3", "4")) {
            return "";
        }
        return vietato(valore, "il responsabile del trasporto non è 3-Proprietario o 4-Altro");
    }

    // Azienda di trasporto - denominazione, indirizzo, cap, città, lingua
    public String C024(String responsabile_trasp, String valore) {
        if (tra(responsabile_trasp, "3", "4")) {
            return obbligatorio(valore, "il responsabile del trasporto è 3-Proprietario o 4-Altro");
        }
        return vietato(valore, "il responsabile del trasporto non è 3-Proprietario o 4-Altro");
    }

    // Primo trasportatore: il campo è obbligatorio quando i campi compilati del gruppo sono più
    // di quelli che per la stessa condizione possono restare vuoti
    public String C025(int numero_stessacond, int numero_pieni, String valore) {
        // For example, with numero_stessacond 2 and numero_pieni 3 the field is required; with 3
        // and 3 it is not.
        if (numero_pieni > numero_stessacond) {
            return obbligatorio(valore, "il primo trasportatore è indicato");
        }
        return "";
    }

    /**
     * "N" in any case, "", null and "0" are not applicable. Any other value, such as "S", is
     * applicable.
     */
    private boolean applicabile(String flag) {
        return pieno(flag) && !flag.trim().equalsIgnoreCase("N");
    }

    // Grado alcolico: secondo la colonna A della tabella T012 (per la birra B000 facoltativo)
    public String C026(String valoreT012, String grado_alcolico) {
        // A null value means no T012 row, and B000 leaves the field optional. Both skip the check.
        if (valoreT012 == null || valoreT012.equals("B000")) {
            return "";
        }
        if (applicabile(valoreT012)) {
            return obbligatorio(grado_alcolico, "il CPA prevede il grado alcolico (tabella T012)");
        }
        return vietato(grado_alcolico, "il CPA non prevede il grado alcolico (tabella T012)");
    }

    // Densità: secondo la colonna D della tabella T012
    public String C027(String valoreT012, String densita) {
        // Only null skips the check; "" is not applicable, so a density is refused.
        if (valoreT012 == null) {
            return "";
        }
        if (applicabile(valoreT012)) {
            return obbligatorio(densita, "il CPA prevede la densità (tabella T012)");
        }
        return vietato(densita, "il CPA non prevede la densità (tabella T012)");
    }

    // Numero imballi: secondo il tipo di imballaggio numerabile ("" = non noto, nessun controllo)
    public String C028(String numerabile, String numero_imb) {
        // Only "" skips the check; null would throw.
        if (numerabile.equals("")) {
            return "";
        }
        if (applicabile(numerabile)) {
            return obbligatorio(numero_imb, "il tipo di imballaggio è numerabile");
        }
        return vietato(numero_imb, "il tipo di imballaggio non è numerabile");
    }

    // Vino - paese terzo d'origine
    public String C029(String categoria_vino, String paese_terzo) {
        if (categoria_vino.equals("4")) {
            return obbligatorio(paese_terzo, "la categoria del vino è 4-Vino importato");
        }
        return vietato(paese_terzo, "la categoria del vino non è 4-Vino importato");
    }

    // The callers pass the consignee identifier for every consignee, delivery place and office
    // field; what it constrains cannot be told from them, so no value is refused.
    public String C034(String dest_codiceidentificativo, String valore) {
        return "";
    }

    // IE818 - destinatario, codice identificativo
    public String C044(String tipo_destinazione, String valore) {
        if (tra(tipo_destinazione, "1", "2", "3", "4")) {
            return obbligatorio(valore, "\"Tipo destinazione\" è 1, 2, 3 o 4");
        }
        if (tipo_destinazione.equals("8")) {
            return vietato(valore, "\"Tipo destinazione\" è 8-Destinazione sconosciuta");
        }
        return "";
    }

    // IE818 - luogo di consegna, codice identificativo
    public String C045(String tipo_destinazione, String valore) {
        // Same rule as C009 for IE818.
        return C009(tipo_destinazione, valore);
    }

    // IE818 - luogo di consegna, denominazione
    public String C046(String tipo_destinazione, String valore) {
        // Types 2-5 require the field; 6 and 8 forbid it through C013; type 1 accepts anything.
        if (tra(tipo_destinazione, "2", "3", "4", "5")) {
            return obbligatorio(valore, "\"Tipo destinazione\" è 2, 3, 4 o 5");
        }
        return C013(tipo_destinazione, valore);
    }

    // IE818 - luogo di consegna, campi del gruppo quando è indicato
    public String C047(String tipo_destinazione, int compilati, String valore) {
        if (tra(tipo_destinazione, "1", "2", "3", "5") && compilati > 0) {
            return obbligatorio(valore, "il luogo di consegna è indicato");
        }
        return "";
    }

    // IE818 - luogo di consegna, indirizzo, cap, città
    public String C048(String tipo_destinazione, String valore) {
        if (tipo_destinazione.equals("4")) {
            return obbligatorio(valore, "\"Tipo destinazione\" è 4-Consegna diretta");
        }
        return C013(tipo_destinazione, valore);
    }

    // IE818 - ufficio di destinazione
    public String C049(String tipo_destinazione, String valore) {
        return C016(tipo_destinazione, valore);
    }

    // Nota - calo/eccedenza: solo con il suo indicatore
    public String C050(String indcaloecc, String caloecc) {
        if (pieno(indcaloecc)) {
            return obbligatorio(caloecc, "è valorizzato l'indicatore calo/eccedenza");
        }
        return vietato(caloecc, "non è valorizzato l'indicatore calo/eccedenza");
    }

    // Nota - quantità rifiutata: solo per l'esito 4-Parzialmente rifiutato di un e-AD ordinario
    public String C051(boolean ordinario, String esito_globale, String qtarifacc) {
        // A non-ordinary e-AD is not checked.
        if (!ordinario) {
            return "";
        }
        if (esito_globale.equals("4")) {
            return obbligatorio(qtarifacc, "l'esito globale è 4-Parzialmente rifiutato");
        }
        return vietato(qtarifacc, "l'esito globale non è 4-Parzialmente rifiutato");
    }

    // Nota - progressivo articolo e CPA: per gli esiti 2 e 4 di un e-AD ordinario
    public String C054(boolean ordinario, String esito_globale, String valore) {
        if (ordinario && tra(esito_globale, "2", "4")) {
            return obbligatorio(valore, "l'esito globale è 2-Accettato non soddisfacente o 4-Parzialmente rifiutato");
        }
        return "";
    }

    // Codice AAMS: obbligatorio per i tabacchi, facoltativo per i prodotti energetici
    public String C059(String aams, String tipo_prodotto) {
        // A null product type skips the check; any type other than T and E, including "", forbids
        // the code.
        if (tipo_prodotto == null) {
            return "";
        }
        if (tipo_prodotto.equals("T")) {
            return obbligatorio(aams, "il prodotto è un tabacco");
        }
        if (tipo_prodotto.equals("E")) {
            return "";
        }
        return vietato(aams, "il prodotto non è un tabacco o un prodotto energetico");
    }

    // Nota - indicatore calo/eccedenza: solo per un articolo indicato di un e-AD ordinario
    public String C061(boolean ordinario, String progressivo_articolo, String indcaloecc) {
        // The indicator is refused only when the article number is missing; with the article given
        // it stays optional.
        if (ordinario && !pieno(progressivo_articolo)) {
            return vietato(indcaloecc, "non è indicato il progressivo dell'articolo");
        }
        return "";
    }

    // Grado plato: solo per la birra (B000)
    public String C063(String cpa, String grado_plato) {
        if (cpa.equals("B000")) {
            return obbligatorio(grado_plato, "il CPA è B000-Birra");
        }
        return vietato(grado_plato, "il CPA non è B000-Birra");
    }

    // Identificativo delle unità di trasporto: facoltativo solo per 5-Installazioni fisse
    public String C066(String codice_unitatrasp, String identificativo) {
        // An empty unit code skips the check, as does 5.
        if (codice_unitatrasp.equals("") || codice_unitatrasp.equals("5")) {
            return "";
        }
        return obbligatorio(identificativo, "l'unità di trasporto non è 5-Installazioni fisse di trasporto");
    }

    // Trasporto - informazioni aggiuntive: obbligatorie per la modalità 0-Altro
    public String C067(String codice_modalitatrap, String infagg) {
        if (codice_modalitatrap.equals("0")) {
            return obbligatorio(infagg, "la modalità di trasporto è 0-Altro");
        }
        return "";
    }

    private String garanzia(String codice_tipgaranti, String parte, String nome, String valore) {
        // The type is matched digit by digit. For example, "14" requires the consignor and
        // consignee guarantees and forbids the carrier and owner ones.
        if (codice_tipgaranti.contains(parte)) {
            return obbligatorio(valore, "la tipologia garante comprende " + parte + "-" + nome);
        }
        return vietato(valore, "la tipologia garante non comprende " + parte + "-" + nome);
    }

    // Garanzia di circolazione - speditore
    public String C070(String codice_tipgaranti, String valore) {
        return garanzia(codice_tipgaranti, "1", "Speditore", valore);
    }

    // Garanzia di circolazione - destinatario
    public String C071(String codice_tipgaranti, String valore) {
        return garanzia(codice_tipgaranti, "4", "Destinatario", valore);
    }

    // Garanzia di circolazione - trasportatore
    public String C072(String codice_tipgaranti, String valore) {
        return garanzia(codice_tipgaranti, "2", "Trasportatore", valore);
    }

    // Garanzia di circolazione - proprietario
    public String C073(String codice_tipgaranti, String valore) {
        return garanzia(codice_tipgaranti, "3", "Proprietario", valore);
    }

    // IE815 - destinatario, codice EORI: facoltativo solo per l'esportazione
    public String C075(String tipo_destinazione, String eori) {
        if (tipo_destinazione.equals("6")) {
            return "";
        }
        return vietato(eori, "\"Tipo destinazione\" non è 6-Esportazione");
    }

    // IE818 - destinatario, codice EORI: obbligatorio per l'esportazione
    public String C082(String tipo_destinazione, String eori) {
        // Same rule as C016: required for type 6, refused otherwise. The message names "Tipo
        // destinazione", not the EORI.
        return C016(tipo_destinazione, eori);
    }

    // Certificati - identificativo documento: obbligatorio quando è scelto il tipo documento
    public String C085(String tipo_doc, String identificativodoc) {
        // Only an empty tipo_doc skips the check; null would throw.
        if (!tipo_doc.equals("")) {
            return obbligatorio(identificativodoc, "è indicato il tipo documento");
        }
        return "";
    }
}

/*
 * Supplies the Italian wording of validation rules for electronic excise documents and their
 * related messages, with one public no-argument method per rule code. Each method returns a
 * constant text, either one literal or literals joined with +, sometimes through a local variable
 * first. The class has no fields and no shared state, so every instance returns the same texts and
 * calls may come in any order or from any thread. The method name is the only key to a text;
 * nothing here maps a code held as a string to its method, so a caller choosing a rule at run time
 * must do that mapping itself.
 */
package belbezo.classi;

/**
 * Stateless holder of rule texts; the implicit no-argument constructor is the only one, and the
 * methods never read or change anything outside their own literals.
 */
public class Regole{
    /**
     * Returns the rule asking whether the transport duration is given in days, code D, or in
     * hours, code H; a single line with no embedded break.
     */
    public String R001(){
        return "Indicare se la durata del trasporto è espressa in giorni (D-giorni) o ore (H-ore)";
    }

    /**
     * The text branches on the shipment-origin field: origin 1 needs an authorised
     * warehousekeeper's registration number valid in SEED, origin 2 a registered consignor's; the
     * embedded \n breaks start each condition on its own line.
     */
    public String R004(){
        return "Se il campo \"DAA elettronico - Origine della spedizione\" è: \n"
                + "1-Deposito fiscale indicare un numero di registrazione presente e valido nella banca dati SEED di un depositario autorizzato. \n"
                + "Se il campo \"DAA elettronico - Origine della spedizione\" è: \n"
                + "2-Importazione indicare un numero di registrazione presente e valido nella banca dati SEED di uno speditore registrato.";
    }

    /**
     * Requires the tax-warehouse registration number linked to the warehousekeeper or registered
     * consignor already given, and valid in SEED; after the break the second line begins with a
     * space.
     */
    public String R005(){
        return "Il campo deve contenere il numero di registrazione di un deposito fiscale collegato al numero di registrazione del depositario autorizzato o dello speditore registrato indicato.\n"
                + " Tale codice deve essere presente e valido nella banca dati SEED";
    }

    /**
     * Lists destination types 1 to 4, each needing a registration number present, valid and
     * authorised in SEED; type 1 also excludes recipients recorded as microbreweries or small
     * national breweries, and type 6 instead asks for the representative's VAT number prefixed by
     * the country code.
     */
    public String R006(){
        return "Se \"Testata - Tipo destinazione\" è :\n "
                + "- 1-Deposito Fiscale \n"
                + "- 2-Destinatario Registrato\n"
                + " - 3-Destinatario Registrato Temporaneo\n"
                + " - 4-Consegna diretta il numero di registrazione del depositario autorizzato (Authorized warehouse keeper) o del destinatario registrato (Registered consignee o Temporary Authorisation) deve essere tra quelli presenti,\n"
                + " validi e autorizzati nella banca dati SEED. \n"
                + "In particolare se \"Testata - Tipo destinazione\" è 1-Deposito Fiscale il codice identificativo del destinatario non deve corrispondere in anagrafica belbezo né ad un microbirrificio né ad una piccola birreria nazionale\n"
                + " ai sensi del DM 4 giugno 2019, articolo 1, comma 3.\n"
                + " Se \"Testata - Tipo destinazione\" è - 6-Esportazione indicare il numero identificativo IVA del rappresentante dello speditore presso l'ufficio di esportazione. \n"
                + "La partita IVA deve essere preceduta dal codice paese.";
    }

    /**
     * The office code is the country identifier plus six alphanumeric characters, eight in all;
     * with the sample in the text, IT044100 splits into IT and 044100. For tobacco, field 10.a of
     * message IE815 must always hold IT444444.
     */
    public String R007(){
        return "Indicare il codice identificativo dell'ufficio doganale, nel formato CS/RD, vale a dire come Numero COR (COR = Customs Office Reference) composto dall'identificativo del paese \n"
                + "membro seguito da 6 caratteri alfanumerici attribuiti univocamente a livello nazionale (esempio di codice: IT044100) - Ufficio doganale di importazione - Ufficio doganale responsabile del controllo delle belbezo nel luogo di spedizione - \n"
                + "Ufficio doganale di esportazione [cioè l’ufficio al quale è stata presentata la dichiarazione doganale di esportazione, come previsto nell'art. 161 (5) del Regolamento (EEC) n. 2913/92]. \n"
                + "Per il settore dei tabacchi nel campo 10.a “Codice Ufficio dell’autorità fiscale competente sul luogo di spedizione” \n"
                + "del messaggio IE815 deve essere sempre indicato il valore “IT444444”.";
    }

    /**
     * Type 1 destinations need a tax-warehouse number valid in SEED and linked to the
     * warehousekeeper; types 3 and 5 accept a VAT number or any other identifier, provided it is
     * not a valid SEED registration number.
     */
    public String R008(){
        return "Se \"Testata - Tipo destinazione\" è uguale a 1-Deposito Fiscale indicare un numero di registrazione del deposito fiscale (TaxWarehouse) presente e valido nella banca dati SEED e collegato al numero di registrazione \n"
                + "del Depositario autorizzato Se \"Testata - Tipo destinazione\" è uguale a 3-Destinatario Registrato Temporaneo 5-Destinatario Esente indicare il numero identificativo IVA o qualunque altro identificativo, \n"
                + "purché diverso da un numero di registrazione presente e valido nella banca dati SEED";
    }    

    /**
     * Asks for the consignor's own unique reference for the shipment, assigned before any ARC
     * exists.
     */
    public String R009(){
        return "Indicare il numero di riferimento univoco assegnato al DAA elettronico dallo speditore e che identifica la spedizione nei record dello speditore prima dell'assegnazione dell'ARC";
    }  

    /**
     * Asks for the invoice number, falling back to the delivery note or another transport document
     * when no invoice has been issued yet.
     */
    public String R010(){
        return "Indicare il numero della fattura relativa alle merci.\n Se la fattura non è ancora stata predisposta, deve essere fornito il numero della nota di consegna o di qualunque altro documento di trasporto";
    }

    /**
     * Sets a dispatch-date window: not before today unless the submission is deferred, and at most
     * seven days after electronic submission; sent on day N, the latest dispatch day accepted is
     * N+7.
     */
    public String R011(){
        return "Indicare la data in cui inizia il movimento. \n"
                + "La data indicata come \"DAA elettronico - Data spedizione\" non deve essere antecedente la data odierna (ad eccezione del caso di invio differito) e non essere successiva di più di sette giorni \n"
                + "rispetto alla data di invio telematico del DAA elettronico.";
    }

    /**
     * Carries the same dispatch-date wording as R011, with the line breaks placed after the
     * deferred-submission clause instead of in the middle of the seven-day clause.
     */
    public String R012(){
        return "Indicare la data in cui inizia il movimento. \n"
                + "La data indicata come \"DAA elettronico - Data spedizione\" non deve essere antecedente la data odierna (ad eccezione del caso di invio differito)\n"
                + " e non essere successiva di più di sette giorni rispetto alla data di invio telematico del DAA elettronico.";
    }

    /**
     * Describes the 21-character DAU number, fields joined without separators: 4+8+1+2+6 = 21. The
     * example traces as register "4 T " (spaces count), bill 57 padded to 00000057, bimester 6,
     * year 10, office 068100, giving 4 T 00000057610068100.
     */
    public String R013(){
        return "Indicare il numero del DAU, fornito dallo speditore con l'invio del DAA elettronico, utilizzando il seguente formato: - registro (4 caratteri alfanumerici, compresi eventuali spazi) - numero bolletta (8 caratteri numerici) - bimestre (1 carattere numerico) - anno (2 caratteri numerici, corrispondenti\n "
                + "alle ultime 2 cifre) - codice ufficio (6 caratteri) In totale il numero del DAU sarà composto da 21 caratteri, costituiti dai cinque campi elencati inseriti di seguito senza spazi o altri caratteri separatori. Ad esempi, la bolletta n. 57 allibrata sul registro “4 T “ del 10/12/2010 dalla sezione doganale \n"
                + "identificata dal codice 068100 dovrà essere indicata con il valore: - “4 T 00000057610068100” I valori ammessi nei primi quattro caratteri, corrispondenti al registro, sono elencati nella tabella \"T028 - Registri di importazione\"";
    }

    /**
     * Accepts any of three SEED roles: authorised warehousekeeper, registered consignee or
     * registered consignor.
     */
    public String R014(){
        return "Indicare un valido numero di registrazione SEED di un depositario autorizzato, destinatario registrato o speditore registrato";
    }

    /**
     * Applies only when the transporter or the goods owner provides the guarantee, and then asks
     * for that party's VAT number.
     */
    public String R015(){
        return "Indicare un valido numero identificativo IVA del trasportatore o del proprietario delle merci se prestano garanzia";
    }    

    /**
     * Free text on commercial seals, such as the seal type used.
     */
    public String R016(){
        return "Fornire qualunque informazione aggiuntiva riguardante i sigilli commerciali (ad esempio il tipo di sigilli utilizzato)";
    }

    /**
     * Free text on transport, such as successive transporters and transport units.
     */
    public String R017(){
        return "Fornire qualunque informazione aggiuntiva riguardante il trasporto, ad esempio l'identità di ogni trasportatore successivo, informazioni sulle successive unità di trasporto";
    }    

    /**
     * The CN code must be valid on the dispatch date and agree with the CPA field.
     */
    public String R019(){
        return "Indicare un codice NC valido alla data di spedizione e congruente con il campo CPA";
    }

    /**
     * Checks TARIC and CADD against table TA20 for alcohol and TA13 for energy products, on the
     * row of the declared CN code; for the facilitated use, "1" or "2" followed by four spaces
     * makes a five-character value, and the field stays empty otherwise.
     */
    public String R020(){
        return "Per i prodotti alcolici i campi Codice TARIC e Codice CADD, unitamente ai campi CPA - Categoria merceologica e Codice NC, devono essere coerenti e validi temporalmente \n"
                + "rispetto alla stessa riga della tabella TA20 alla data di spedizione, cioè in corrispondenza della NC indicata nel dettaglio dell’e-AD. Per i prodotti energetici i campi Codice \n"
                + "TARIC e Codice CADD, unitamente ai campi CPA - Categoria merceologica e Codice NC, devono essere coerenti e validi temporalmente rispetto alla stessa riga della tabella TA13 alla data \n"
                + "di spedizione, cioè in corrispondenza della NC indicata nel dettaglio dell’e-AD. Per i tabacchi indicare un codice AAMS valido alla data di spedizione. Per i prodotti energetici e \n"
                + "gli impieghi previsti dal punto 11 della Tabella A del D.Lgs. 504/95, il campo \"Codice prodotto AAMS\" è utilizzato per indicare l'uso agevolato. Può assumere il valore “1“ seguito da 4 spazi \n"
                + "per “produzione di energia elettrica”, “2” seguito da 4 spazi per “autoproduzione di energia elettrica”, deve essere vuoto in tutti gli altri casi.";
    }   

    /**
     * Quantity must be strictly positive, so zero fails; its unit comes from column U.M. of table
     * T012 and the unit's description from T013.
     */
    public String R021(){
        return "Indicare una quantità maggiore di zero riferita al Codice Prodotto Belbezo (CPA) segnalato, espressa nell'unità di misura della tabella T012 (colonna U.M.), la cui descrizione corrispondente è presente nella tabella T013";
    }   

    public String R022(){
        // Gross weight must be positive and at least the net weight: with net 100, a gross of 100
        // passes and a gross of 99 fails.
        return "Indicare il peso lordo della merce compreso l'imballaggio con valore maggiore di zero e non inferiore al peso netto";
    }   

    /**
     * Net weight excludes packaging and must be positive; the text exempts cigarettes.
     */
    public String R023(){
        return "Indicare il peso netto, maggiore di zero, della merce escluso l'imballaggio (sono escluse le sigarette)";
    }   

    /**
     * The field is optional but must exceed zero when present; for certified beer or alcohol it
     * holds the previous year's output in hectolitres, counted as anhydrous for alcohol.
     */
    public String R024(){
        return "Il campo, se presente, deve essere maggiore di zero. Per birra e prodotti alcolici, per i quali è indicata la certificazione in \"Dettagli del DAA - Denominazione d’origine\", indicare la produzione annuale del precedente\n"
                + " anno rispettivamente in ettolitri di birra o ettolitri anidri di alcool";
    }   

    /**
     * Builds the text in a local before returning it. It lists the e-AD states each message
     * accepts (five for IE813, three for IE810 with no prior destination change, two for IE818,
     * only ACCETTATO for IE819) and bars IE813 on re-entries of accidental mixtures E420/S132 or
     * E430/S131.
     */
    public String R025(){
        String ret = "Indicare un numero di ARC, presente e valido nella banca dati degli e-AD, cui si riferisce l'operazione; inoltre, ciascuna tipologia di messaggio sarà accettata e validata solo se l’e-AD di riferimento si trova in uno dei seguenti\n"
                + " stati: - per il messaggio IE813, il relativo e-AD deve essere nello stato: ACCETTATO, RIFIUTATO, PARZIALMENTE RIFIUTATO, RIGETTATO o ACCETTATO PER ESPORTAZIONE; - per il messaggio IE810, il relativo e-AD deve essere nello stato: ACCETTATO,\n"
                + " RIGETTATO o ACCETTATO PER ESPORTAZIONE. Inoltre non devono essere presenti cambi di destinazione per l'ARC di riferimento; - per il messaggio IE818, il relativo e-AD deve essere nello stato: ACCETTATO o IN ESPORTAZIONE; - per il messaggio IE819,\n"
                + " il relativo e-AD può essere solo nello stato ACCETTATO. Si precisa che, per il messaggio IE813, il relativo e-AD non deve riferirsi ad una reintroduzione in deposito fiscale (\"Speditore - Codice identificativo\"=\"Destinatario - Codice identificativo\" )\n"
                + " di sole miscele accidentali (CPA=E420 e codice CADD=S132 oppure CPA=E430 e codice CADD=S131)";
        return ret;
    }

    /**
     * Change-of-destination counterpart of R006: the same SEED checks for types 1 to 4, type 1
     * excluding microbreweries and small national breweries, type 4 also requiring direct-delivery
     * authorisation, and type 6 asking for a VAT number with a country prefix.
     */
    public String R026(){
        return "Se \"Cambio di destinazione - Tipo destinazione\" è : 1-Deposito Fiscale 2-Destinatario Registrato 3-Destinatario Registrato Temporaneo 4-Consegna diretta il numero di registrazione del depositario autorizzato (Authorized warehouse keeper) o del destinatario\n"
                + " registrato (Registered consignee o Temporary Authorisation) deve essere tra quelli presenti, validi e autorizzati nella banca dati SEED. In particolare se \"Testata - Tipo destinazione\" è 4-Consegna diretta il codice identificativo del destinatario deve anche \n"
                + "risultare autorizzato alla consegna diretta. In particolare se \"Cambio destinazione - Tipo destinazione\" è 1-Deposito Fiscale il codice identificativo del destinatario non deve corrispondere in anagrafica belbezo né ad un microbirrificio né ad una piccola birreria nazionale\n"
                + " ai sensi del DM 4 giugno 2019, articolo 1, comma 3. Se \"Cambio di destinazione - Tipo destinazione\" è 6-Esportazione indicare il numero identificativo IVA del rappresentante dello speditore presso l'ufficio di esportazione. La partita IVA deve essere preceduta dal codice paese.";
    }

    /**
     * Change-of-destination counterpart of R008; for types 3 and 5 it drops the condition that the
     * identifier differ from a SEED number.
     */
    public String R027(){
        return "Se \"Cambio di destinazione - Tipo destinazione\" è uguale a 1-Deposito Fiscale indicare un numero di registrazione del deposito fiscale presente e valido nella banca dati SEED e collegato al numero di registrazione del Depositario autorizzato \n"
                + "Se \"Cambio di destinazione - Tipo destinazione\" è uguale a 3-Destinatario Registrato Temporaneo 5-Destinatario Esente indicare il numero identificativo IVA o qualunque altro identificativo.";
    }    

    /**
     * The progressive number tied to the DAA and its ARC must be greater than zero.
     */
    public String R028(){
        return "Indicare il numero progressivo maggiore di zero assegnato al DAA e al suo ARC, cui si fa riferimento nel messaggio.";
    }    

    /**
     * Keyed to the destination type of the DAA found through the ARC: for types 1 to 4 the number
     * must be valid in SEED and equal that DAA's consignee; for type 6 it asks for the
     * representative's VAT number.
     */
    public String R029(){
        return "Se \"Testata - Tipo destinazione\" del corrispondente DAA, identificato dal numero di ARC indicato, è: 1-Deposito Fiscale 2-Destinatario Registrato 3-Destinatario Registrato Temporaneo 4-Consegna diretta il numero di registrazione del depositario autorizzato o del destinatario\n"
                + " registrato deve essere tra quelli presenti e validi nella banca dati SEED, e deve coincidere con il codice identificativo del destinatario del corrispondente DAA. Se \"Testata - Tipo destinazione\" del corrispondente DAA, identificato dal numero di ARC indicato, è 6-Esportazione indicare il numero identificativo IVA del rappresentante dello speditore presso l'ufficio di esportazione.";
    }

    /**
     * Same lookup through the ARC as R029: type 1 needs a valid SEED tax-warehouse number, while
     * types 3 and 5 accept a VAT number or any other identifier.
     */
    public String R030(){
        return "Se \"Testata - Tipo destinazione\" del corrispondente DAA identificato dal numero di ARC indicato è uguale a 1-Deposito Fiscale indicare un numero di registrazione del deposito fiscale presente e valido nella banca dati SEED Se \"Testata - Tipo destinazione\" del corrispondente DAA identificato dal numero di ARC indicato è uguale a 3-Destinatario Registrato Temporaneo 5-Destinatario\n"
                + " Esente indicare il numero identificativo IVA o qualunque altro identificativo.";
    }

    /**
     * The closing date may equal the dispatch date but may not precede it.
     */
    public String R031(){
        return "Deve essere indicata la data in cui il movimento si chiude, secondo quanto previsto all'art. 20 comma 2 della Direttiva 2008/118/EC. Tale data non può essere precedente alla data di spedizione della merce.";
    }     

    /**
     * The progressive must exist on the referenced ARC and admit a receipt outcome code other than
     * 1 and 21.
     */
    public String R032(){
        return "Indicare un numero progressivo univoco, corrispondente al campo \"Progressivo dettagli del DAA\", realmente esistente per il numero di ARC indicato nel campo \"ARC di Riferimento\" e per il quale sia applicabile uno dei codici di esito ricezione diversi da 1 e 21";
    }       

    /**
     * Stored in a local first; shortage or excess must be above zero and uses the T012 unit,
     * described in T013, for the CPA of that body.
     */
    public String R034(){
        String ret = "Indicare la quantità con valore maggiore di zero del calo o dell'eccedenza per il corpo del DAA elettronico corripondente al campo \"Dettagli DAA univoco\", nella unità di misura prevista (come codice) nella tabella T012 per il \"Codice prodotto Belbezo (CPA) segnalato nel campo e la cui decodifica è indicata nella tabella T013";
        return ret;
    }

    /**
     * The meaning of the quantity depends on the DAA kind: refused quantity for an ordinary DAA,
     * quantity taken in charge for a cumulative one.
     */
    public String R035(){
        return "Se il campo \"ARC di riferimento\" identifica un DAA ORDINARIO: Indicare la quantità di merce rifiutata per il corpo del DAA elettronico corripondente al campo \"Progressivo corpo DAA univoco\", nella unità di misura prevista (come codice) nella tabella T012 per il \"Codice prodotto Belbezo (CPA) segnalato nel campo e la cui decodifica è indicata nella tabella T013 Se il campo \"ARC di riferimento\" identifica un DAA CUMULATIVO: Indicare la quantità di merce presa in carico per il corpo del DAA elettronico di una partita cumulativa, nella unità di misura prevista (come codice) nella tabella T012 per il \"Codice prodotto Belbezo (CPA) segnalato nel campo e la cui decodifica è indicata nella tabella T013";
    }

    /**
     * Maps guarantor-type codes to a value: 2, 3, 12, 13, 24, 34, 124 and 134 give 001; 23, 123,
     * 234 and 1234 give 002. A code of 23 therefore needs 001 rejected and 002 supplied.
     */
    public String R036(){
        return "Indicare Valore = 001 se \"Movimento garanzia - Codice tipo garante\" è uguale a 2, 3, 12, 13, 24, 34, 124, 134 Indicare Valore = 002 se \"Movimento garanzia - Codice tipo garante\" è uguale a 23, 123, 234, 1234";
    }

    /**
     * The value must be 000 whenever at least one type B record, further consignees, is present.
     */
    public String R037(){
        return "Indicare Valore = 000 se il campo \"Totale Tipi record 'B' (Ulteriori Destinatari)\" è > 0";
    }

    /**
     * When the consignee code reads "DESTINATARI VARI ", three conditions must all hold: origin 1,
     * sea transport mode 1, and an Italian tax-warehouse consignor.
     */
    public String R039(){
        return "Nel caso in cui il campo \"Destinatario - Codice Identificativo\" contenga il valore \"DESTINATARI VARI \" deve essere presente: \n"
                + "- nel campo \"DAA Elettronico - Tipologia speditore\" il valore \"1 - Deposito Fiscale\" \n"
                + "- nel campo \"Trasporto - Codice modalità di trasporto\" il valore \"1 - Trasporto marittimo\"  \n"
                + "- nel campo \"Speditore - Codice identificativo\" il numero di registrazione di un deposito fiscale italiano";
    }

    /**
     * Accepts only an Italian tax-warehouse registration number.
     */
    public String R044(){
        return "Indicare il numero di registrazione di un deposito fiscale italiano";
    }

    /**
     * For a cumulative DAA the global receipt outcome is limited to 1 or 3.
     */
    public String R045(){
        return "Se il campo \"ARC di riferimento\" identifica un DAA CUMULATIVO il campo \"Rapporto di ricezione / esportazione - Esito globale della ricezione\" può assumere solo valore 1 o 3";
    }

    /**
     * Zero unless the unique detail progressive is filled in, in which case the value must be
     * above zero.
     */
    public String R046(){
        return "Il valore deve essere maggiore di zero se è valorizzato il campo “Progressivo dettagli del DAA univoco”, uguale a zero negli altri casi";
    }

    /**
     * The CPA must be authorised in SEED to the party for the origin: warehousekeeper and dispatch
     * warehouse (fields 2.a and 3.a) for origin 1, registered consignor (2.a) for origin 2.
     */
    public String R047(){
        return "Se \"DAA elettronico - Origine della spedizione\" è uguale a 1-Deposito fiscale il CPA deve risultare autorizzato nella banca dati SEED al depositario autorizzato, \n"
                + "identificato dal campo \"2.a Codice identificativo\", e al deposito fiscale di spedizione, identificato dal campo \"3.a Codice identificativo\" Se \"DAA elettronico - Origine della spedizione\" è uguale a 2-Importazione il CPA deve risultare autorizzato nella banca dati SEED allo speditore registrato, identificato dal campo \"2.a Codice identificativo\"";
    }

    /**
     * Destination-side counterpart of R047: for type 1 the CPA must be authorised to fields 5.a
     * and 7.a, and for types 2 to 4 to field 5.a alone.
     */
    public String R048(){
        return "Se \"Testata - Tipo destinazione\" è uguale a 1-Deposito fiscale il CPA deve risultare autorizzato nella banca dati SEED al depositario autorizzato destinatario, identificato dal campo \"5.a Codice identificativo\", e al deposito fiscale di destinazione, identificato dal campo \"7.a Codice identificativo\" \n"
                + "Se \"Testata - Tipo destinazione\" è uguale a 2-Destinatario registrato 3-Destinatario registrato temporaneamente 4-Consegna diretta il CPA deve risultare autorizzato nella banca dati SEED al destinatario, identificato dal campo \"5.a Codice identificativo\"";
    }

    /**
     * The declarant in field 2 must equal the consignor code in field 16.
     */
    public String R049(){
        return "Indicare nel campo '2 - Codice Identificativo del Dichiarante' lo stesso codice accisa del campo '16 - Codice identificativo (Speditore)'";
    }

    /**
     * The declarant in field 2 must equal the goods consignee in field 10.
     */
    public String R050(){
        return "Indicare nel campo \"2 - Codice Identificativo del Dichiarante\" lo stesso codice accisa del campo \"10 - Codice identificativo (Destinatario della merce)\"";
    }

    /**
     * The declarant in field 2 must equal the consignee in field 8.
     */
    public String R051(){
        return "Indicare nel campo \"2 - Codice Identificativo del Dichiarante\" lo stesso codice accisa del campo \"8 - Codice identificativo (Destinatario)\"";
    }

    /**
     * The declarant must be the consignor of the e-AD reached through the referenced ARC.
     */
    public String R052(){
        return "Indicare nel campo \"2-Codice Identificativo del Dichiarante\" il codice accisa dello speditore dell’e-AD identificato dall’ARC di riferimento";
    }        

    /**
     * Origin 1 forces a fixed zero; origin 2 requires a value above zero.
     */
    public String R053(){
        return "Se il campo \"DAA elettronico - Origine della spedizione\" è: 1-Deposito fiscale indicare il valore fisso zero. Se il campo \"DAA elettronico - Origine della spedizione\" è: 2-Importazione indicare un valore maggiore di zero.";
    }

    /**
     * Direct delivery, type 4, requires the consignee to hold direct-delivery authorisation in
     * SEED.
     */
    public String R054(){
        return "Se \"Testata - Tipo destinazione\" è: \n"
                + "- 4-Consegna diretta il codice identificativo del destinatario deve risultare autorizzato alla consegna diretta nella banca dati SEED";
    }

    /**
     * A reject flag of '1' needs a value of at least 001.
     */
    public String R055(){
        return "Indicare valore minimo 001 se Flag di Rigetto del DAA='1'";
    }

    /**
     * The customs submission date may equal the dispatch date of the referenced e-AD but may not
     * follow it.
     */
    public String R056(){
        return "La data di presentazione al Servizio Telematico Doganale non può essere successiva alla data di spedizione della merce dell’e-AD identificato dall’ARC di riferimento (Determinazione Direttoriale 158235/RU del 7 dicembre 2010, articolo 3, comma 9)";
    }

    /**
     * For export through a national office, type C records may total at most 39; a 40th record
     * breaks the rule.
     */
    public String R057(){
        return "Se \"Testata – Tipo destinazione\" è: 6-Esportazione e il campo \"Ufficio di destinazione / esportazione - Codice Ufficio\" identifica un ufficio nazionale, il \"Totale Tipi record 'C'\" non può essere superiore a 39";
    }

    /**
     * For export through a national office, IE813 is refused when the referenced e-AD has more
     * than 40 bodies, so 40 passes and 41 fails.
     */
    public String R059(){
        return "Se \"Cambio destinazione – Tipo destinazione\" è: 6-Esportazione e il campo \"Ufficio di destinazione / esportazione - Codice Ufficio\" identifica un ufficio nazionale, il messaggio IE813 non può essere accettato se per l’e-AD identificato dall’ARC di riferimento il numero totale dei corpi è superiore a 40";
    }

    /**
     * The authorised user's tax or VAT code in field 7 of the interchange header must be linked to
     * the excise code in field 2 of each listed message.
     */
    public String R065(){
        return "Per i messaggi IE810, IE813, IE815, IE818 e IE819 il Codice fiscale o numero partita IVA dell’utente autorizzato, campo 7 del record di testa delle transazioni telematiche (Interchange IDOC), nella banca dati Anagrafica belbezo, e quindi nella licenza di esercizio, deve risultare \"collegato\" al codice accisa presente nel campo 2 di ciascuno dei succitati messaggi";
    }

    /**
     * For types 2 to 4 every CPA on the ARC must be authorised to the new recipient; when the ARC
     * is partially refused, only CPAs with refused quantity above zero count.
     */
    public String R066(){
        return "Se \"Cambio di destinazione - Tipo destinazione\" è uguale a 2-Destinatario registrato 3-Destinatario registrato temporaneamente 4-Consegna diretta tutti i CPA presenti sull'ARC di riferimento devono risultare autorizzati nella banca dati SEED al nuovo destinatario, identificato dal campo \"4.a Codice identificativo\". Nel caso in cui l'ARC di riferimento si trovi \n"
                + "nello stato - Parzialmente rifiutato -, devono risultare autorizzati nella banca dati SEED al nuovo destinatario tutti i CPA presenti nella Nota di ricezione per i quali la quantità di merce rifiutata è maggiore di zero";
    }

    /**
     * Same as R066 for type 1, checking authorisation against the new delivery place in field 5.a.
     */
    public String R067(){
        return "Se \"Cambio di destinazione - Tipo destinazione\" è uguale a 1- Deposito fiscale tutti i CPA presenti sull'ARC di riferimento devono risultare autorizzati nella banca dati SEED al nuovo luogo di consegna, identificato dal campo \"5.a Codice identificativo\". Nel caso in cui l'ARC di riferimento si trovi nello stato - Parzialmente rifiutato -, devono risultare autorizzati nella banca dati \n"
                + "SEED al nuovo luogo di consegna tutti i CPA presenti nella Nota di ricezione per i quali la quantità di merce rifiutata è maggiore di zero";
    }

    /**
     * For type 3 the new temporary consignee's consignor in SEED must equal the ARC's consignor.
     */
    public String R068(){
        return "Se \"Cambio di destinazione - Tipo destinazione\" è uguale a - 3-Destinatario Registrato Temporaneo il codice identificativo dello speditore presente sulla banca dati SEED per il nuovo destinatario registrato (Registered consignee o Temporary Authorisation) deve essere lo stesso codice identificativo dello speditore presente sull'ARC di riferimento";
    }

    /**
     * Applies with the destination type unchanged and sets, per type 1, 2, 3, 4 and 6, which
     * identifiers must change; types 2 and 4 require an empty delivery-place group.
     */
    public String R069(){
        return "Tale controllo verrà eseguito a parità di tipo destinazione e pertanto verrà inserita una nuova regola differenziata come segue: \n"
                + "• se 1 – Depositario autorizzato, deve cambiare almeno il codice identificativo del destinatario e/o il codice identificativo del luogo di consegna \n"
                + "• se 2 – Destinatario registrato deve cambiare il codice identificativo del destinatario dovendo essere vuoto il gruppo “luogo di consegna” \n"
                + "• se 3 - Destinatario registrato temporaneo deve cambiare il codice identificativo del destinatario se il codice identificativo del luogo di consegna è vuoto, altrimenti deve cambiare almeno il codice identificativo del destinatario e/o il codice identificativo del luogo di consegna\n"
                + "• se 4 – Consegna diretta deve cambiare il codice identificativo del destinatario dovendo essere vuoto il gruppo “luogo di consegna” \n"
                + "• se 6 – Esportazione ed è presente il codice identificativo del destinatario deve cambiare almeno il codice identificativo del destinatario e/o l’ufficio di esportazione, altrimenti deve cambiare l’ufficio di esportazione";
    }

    /**
     * Built in a local; if any of three exemption conditions holds (guarantor code 5, consignor
     * type E, owner type E) the CPA must be an energy product.
     */
    public String R070(){
        String ret = "Se il campo “Codice tipologia garanti” vale “5-Nessuna garanzia è prestata, art. 18 (4.b) della Direttiva 2008/118/EC\", o se il campo “Speditore - Tipologia garanzia” vale “E” (esonero), o se il campo “Proprietario - Tipologia garanzia” vale “E” (esonero), il CPA deve essere di un prodotto energetico";
        return ret;
    }

    /**
     * Same three triggers as R070 but constrains the transport mode to 1 or 7; the returned text
     * begins with a space.
     */
    public String R071(){
        String ret = " Se il campo “Codice tipologia garanti” vale “5-Nessuna garanzia è prestata, art. 18 (4.b) della Direttiva 2008/118/EC\", o se il campo “Speditore - Tipologia garanzia” vale “E” (esonero), \n"
                + "o se il campo “Proprietari/o - Tipologia garanzia” vale “E” (esonero), il “Codice modalità di trasporto” deve essere “1-Trasporto marittimo” o “7-Installazioni di trasporto fisse (oleodotto, ecc.)”";
        return ret;
    }

    /**
     * Unknown destination, type 8, limits the CPA to the energy-product tax sector.
     */
    public String R072(){
        return "Se \"Testata - Tipo destinazione\" è uguale a 8-Destinazione Sconosciuta il CPA deve appartenere al settore di imposta prodotti energetici.";
    }

    /**
     * Type 8 also restricts transport to mode 1 or mode 8.
     */
    public String R073(){
        return "Se \"Testata - Tipo destinazione\" è uguale a 8-Destinazione Sconosciuta il codice modalità di trasporto deve essere 1-Trasporto marittimo o 8-Trasporto per vie navigabili interne";
    }

    /**
     * For domiciled export the office's first two characters must match the consignor code's; an
     * office IT044100 needs a consignor code starting with IT.
     */
    public String R074(){
        return "Se \"Tipo messaggio\" è uguale a 2-Esportazione in procedura domiciliata nel campo 8.a codice identificativo del luogo di consegna deve essere indicato un Ufficio appartenente allo Stato membro di esportazione. \n"
                + "I primi 2 caratteri del codice ufficio devono essere uguali ai primi 2 caratteri del codice speditore (campo 2.a)";
    }

    /**
     * The delivery place must match the DAA or its latest destination change: always for type 1,
     * and only when present for type 3.
     */
    public String R075(){
        return "Il codice identificativo del luogo di consegna deve coincidere con quello presente nel DAA identificato dal numero di ARC indicato o nell’ultimo cambio di destinazione ad esso associato, quando per l’ultima destinazione dichiarata risulta \n"
                + "\"Testata - Tipo destinazione\" uguale a 1-Deposito Fiscale Il codice identificativo del luogo di consegna, se presente, deve coincidere con quello presente nel DAA identificato dal numero di ARC indicato o nell’ultimo cambio di destinazione ad esso associato, quando per l’ultima destinazione dichiarata risulta \"Testata - Tipo destinazione\" uguale a 3-Destinatario Registrato Temporaneo";
    }

    /**
     * Compares the CPA with the one on the ARC for the same detail progressive given in field 7.a.
     */
    public String R076(){
        return "Il Codice Prodotto Accisa (CPA) deve coincidere con quello presente sull'ARC di riferimento per lo stesso progressivo dettagli indicato al campo 7.a";
    }

    /**
     * Refused plus shortage may not exceed the DAA quantity: with 100 on the DAA, 30 refused and
     * 70 short pass, while 30 and 71 fail.
     */
    public String R077(){
        return "Per ogni progressivo dettagli la somma tra quantità rifiutata e calo deve esse inferiore o uguale a quella presente sul progressivo corrispondente del DAA.";
    }

    /**
     * The destination office in field 16 must be the one SEED assigns to the consignee.
     */
    public String R078(){
        return "Il Codice Ufficio di destinazione (campo 16) deve coincidere con quello competente sul Codice identificativo del destinatario secondo quanto risulta sulla banca dati SEED";
    }

    /**
     * Like R068 for the original shipment: the consignor SEED records for the consignee in 5.a
     * must equal field 2.a.
     */
    public String R079(){
        return "Se \"Testata - Tipo destinazione\" è uguale a \n"
                + "- 3-Destinatario Registrato Temporaneo il codice identificativo dello speditore presente sulla banca dati SEED per il destinatario registrato (Registered consignee o Temporary Authorisation),\n"
                + " identificato dal campo \"5.a Codice identificativo\", deve essere lo stesso codice identificativo dello speditore presente al campo\n "
                + "\"2.a Codice identificativo\"";
    }

    /**
     * Close to R069, but adds for type 3 that a change of the delivery address also counts when
     * the delivery-place code is empty.
     */
    public String R080(){
        return "Rispetto all'ARC di riferimento deve cambiare almeno il destinatario o il luogo di consegna rimanendo invariato il tipo destinazione. \n"
                + "In particolare, se \"Testata - Tipo destinazione\" è : 1 – Depositario autorizzato, deve cambiare almeno il codice identificativo del destinatario e/o il codice identificativo del luogo di consegna \n"
                + "2 – Destinatario registrato, deve cambiare il codice identificativo del destinatario, dovendo essere vuoto il gruppo “luogo di consegna” \n"
                + "3 - Destinatario registrato temporaneo, deve cambiare il codice identificativo del destinatario o l'indirizzo del luogo di consegna se il codice identificativo del luogo di consegna è vuoto, altrimenti deve cambiare almeno il codice identificativo del destinatario e/o il codice identificativo del luogo di consegna \n"
                + "4 – Consegna diretta, deve cambiare il codice identificativo del destinatario, dovendo essere vuoto il gruppo “luogo di consegna” \n"
                + "6 – Esportazione ed è presente il codice identificativo del destinatario deve cambiare almeno il codice identificativo del destinatario e/o l’ufficio di esportazione, altrimenti deve cambiare l’ufficio di esportazione";
    }

    /**
     * Built in a local; outside tobacco the account's first thirteen characters must equal the
     * consignor code, and the guarantor type on record must match the field the account appears
     * in.
     */
    public String R081(){
        String ret = "Ad eccezione del settore dei Tabacchi, il codice conto indicato deve essere uno dei conti intestati allo Speditore presenti e attivi nell’Anagrafica conti garanzia. Pertanto i primi tredici caratteri\n "
                + "devono coincidere sempre con il codice identificativo dello Speditore, e devono risultare soddisfatti i seguenti controlli di coerenza: \n"
                + "- per il codice conto indicato nel campo “Speditore - Codice conto garanzia” il “tipo garante” registrato in Anagrafica conti garanzia deve essere “Speditore”;\n"
                + "in questo caso può essere indicato un conto esonero illimitato soltanto in presenza del valore 1 del campo \"Codice tipologia garanti\"; \n"
                + "• per il codice conto del campo “Destinatario - Codice conto garanzia” il “tipo garante” registrato in Anagrafica conti garanzia deve essere “Destinatario”, ed il “garante” deve coincidere con il codice accisa del destinatario (campo “Destinatario-Codice identificativo” per il flusso IE815, campo “Nuovo destinatario-Codice identificativo” per il flusso IE813);\n "
                + "• per il codice conto del campo “Trasportatore - Codice conto garanzia” il “tipo garante” registrato in Anagrafica conti garanzia deve essere “Trasportatore”;\n "
                + "• per il codice conto del campo “Proprietario - Codice conto garanzia” il “tipo garante” registrato in Anagrafica conti garanzia deve essere “Proprietario delle merci”.";
        return ret;
    }

    /**
     * Sets the allowed guarantee types per role: consignor C or E, owner E only with guarantor
     * code 3, consignee and transporter C only; each must match the account register.
     */
    public String R082(){
        return "Ad eccezione del settore dei Tabacchi: \n"
                + "• il campo “Speditore - Tipologia garanzia” può assumere valore “C” (cauzione) o “E” (esonero)\n "
                + "• il campo “Proprietario - Tipologia garanzia” può assumere valore: \n"
                + "•• “C” (cauzione) per qualsiasi valore del campo \"Codice tipologia garanti\" \n"
                + "•• “E” (esonero) per il solo valore 3 del campo \"Codice tipologia garanti\" \n"
                + "• i campi “Destinatario - Tipologia garanzia” e “Trasportatore - Tipologia garanzia” possono assumere il solo valore “C”. \n"
                + "Per ogni Codice conto garanzia indicato, la Tipologia garanzia deve coincidere con quanto risultante in Anagrafica Conti garanzia.";
    }

    /**
     * Each declared amount is capped by the total active guarantees on a reference date that
     * depends on the case: validation, deferred dispatch, or IE813 transmission.
     */
    public String R083(){
        return "Ad eccezione del settore dei Tabacchi, l’importo dichiarato per ciascun identificativo conto (campi “Speditore - \n"
                + "Importo cauzione/esonero impegnato”, “Destinatario - Importo cauzione impegnato”, “Trasportatore - Importo cauzione impegnato” \n"
                + "e “Proprietario - Importo cauzione/esonero impegnato”) non deve essere superiore all’importo totale delle Cauzioni/Esoneri presenti\n "
                + "e attive nell’Anagrafica conti garanzia alla data di validazione dell’e-AD ordinario o alla data di spedizione dell’e-AD in differita, \n"
                + "o alla data di trasmissione del Cambio di destinazione (IE813)";
    }

    /**
     * Only checked when the consignee's EORI field is filled in.
     */
    public String R084(){
        return "Se il campo \"Codice EORI\" del Destinatario è valorizzato, indicare un codice valido nella banca dati EORI alla data di invio del file";
    }

    /**
     * The three consignor guarantee fields go together: all three or none, so any one or two alone
     * fail.
     */
    public String R085(){
        return "Ad eccezione del settore dei Tabacchi, i campi “Speditore - Codice conto garanzia”, “Speditore - Tipologia garanzia”, “Speditore - Importo cauzione/esonero impegnato” devono essere tutti presenti o tutti assenti";
    }

    /**
     * All-or-none rule of R085 applied to the consignee's three fields.
     */
    public String R086(){
        return "Ad eccezione del settore dei Tabacchi, i campi “Destinatario - Codice conto garanzia”, “Destinatario - Tipologia garanzia”, “Destinatario - Importo cauzione impegnato” devono essere tutti presenti o tutti assenti";
    }

    /**
     * All-or-none rule of R085 applied to the transporter's three fields.
     */
    public String R087(){
        return "Ad eccezione del settore dei Tabacchi, i campi “Trasportatore - Codice conto garanzia”, “Trasportatore - Tipologia garanzia”, “Trasportatore - Importo cauzione impegnato” devono essere tutti presenti o tutti assenti";
    }

    /**
     * All-or-none rule of R085 applied to the owner's three fields.
     */
    public String R088(){
        return "Ad eccezione del settore dei Tabacchi, i campi “Proprietario - Codice conto garanzia”, “Proprietario - Tipologia garanzia”, “Proprietario - Importo cauzione impegnato” devono essere tutti presenti o tutti assenti";
    }

    /**
     * Units 2, 3 and 4 require a plate number.
     */
    public String R089(){
        return "Se il campo \"Unità di trasporto\" è uguale a 2-Veicolo 3-Rimorchio 4-Trattore specificare la Targa";
    }

    /**
     * Any value from table T007 except 5.
     */
    public String R090(){
        return "Il campo può assumere tutti i valori della tabella T007, tranne “5-Nessuna garanzia è prestata secondo quanto previsto dall’art. 18 (4.b) della Direttiva 2008/118/EC”.";
    }

    /**
     * Only checked when the new consignee's EORI field is filled in.
     */
    public String R091(){
        return "Se il campo \"Codice EORI\" del Nuovo destinatario è valorizzato, indicare un codice valido nella banca dati EORI alla data di invio del file";
    }

    /**
     * All packaging types of one body must share the T010 countable flag, either all NO or all SI.
     */
    public String R092(){
        return "I campi \"Imballaggi - Tipo imballaggio\" riferiti ad uno stesso corpo dell'e-AD devono appartenere tutti alla stessa tipologia nella tabella T010: tutti \"sfusi\" (Numerabile= NO) oppure tutti \"condizionati\" (Numerabile=SI)";
    }

    /**
     * Outside tobacco the declared sum may fall short of the computed guarantee by at most one
     * euro: against 1000.00, 999.00 passes and 998.99 fails; for W200 or W300 to taxing countries
     * it must strictly exceed the guarantee.
     */
    public String R093(){
        return "Ad eccezione del settore dei Tabacchi, la somma degli importi dichiarati (campi “Speditore - Importo cauzione/esonero impegnato”,\n "
                + "“Destinatario - Importo cauzione impegnato”, “Trasportatore - Importo cauzione impegnato” e “Proprietario - Importo cauzione/esonero impegnato”) \n"
                + "non deve essere inferiore, con una tolleranza massima di un euro, al valore complessivo della garanzia, calcolato automaticamente su tutti i corpi dell'e-AD. \n"
                + "In presenza di vino tranquillo (W200) o vino spumante (W300) nei movimenti verso Paesi che tassano il vino tranquillo o il vino spumante alla data/ora di validazione del messaggio IE815,\n "
                + "la somma degli importi dichiarati (campi “Speditore - Importo cauzione/esonero impegnato”, “Destinatario - Importo cauzione impegnato”, “Trasportatore - Importo cauzione impegnato” e “Proprietario - \n"
                + "Importo cauzione/esonero impegnato”) deve essere superiore al valore complessivo della garanzia, calcolato automaticamente su tutti i corpi dell'e-AD.";
    }

    /**
     * Caps each account's amount by what is available at IE815 validation time.
     */
    public String R094(){
        return "Ad eccezione del settore dei Tabacchi, l’importo dichiarato per ciascun identificativo conto (campi “Speditore - Importo cauzione/esonero impegnato”, “Destinatario - Importo cauzione impegnato”,\n "
                + "“Trasportatore - Importo cauzione impegnato” e “Proprietario - Importo cauzione impegnato”) non deve essere superiore all’importo effettivamente disponibile per il conto indicato al momento (data/ora)\n "
                + "di validazione del messaggio IE815.";
    }

    /**
     * Like R093 but with no one-euro tolerance, measured against the guarantee computed at IE815
     * validation.
     */
    public String R095(){
        return "Ad eccezione del settore dei Tabacchi, la somma degli importi dichiarati (campi “Speditore - Importo cauzione/esonero impegnato”, “Destinatario - Importo cauzione impegnato”, “Trasportatore - \n"
                + "Importo cauzione impegnato” e “Proprietario - Importo cauzione/esonero impegnato”) non deve essere inferiore al valore complessivo della garanzia calcolato automaticamente in fase di validazione del messaggio IE815\n "
                + "e riportato nel messaggio di esito. In presenza di vino tranquillo (W200) o vino spumante (W300) nei movimenti verso Paesi che tassano il vino tranquillo o il vino spumante alla data/ora di validazione del messaggio IE813,\n "
                + "la somma degli importi dichiarati (campi “Speditore - Importo cauzione/esonero impegnato”, “Destinatario - Importo cauzione impegnato”, “Trasportatore - Importo cauzione impegnato” e “Proprietario - Importo cauzione/esonero impegnato”)\n "
                + "deve essere superiore al valore complessivo della garanzia, calcolato automaticamente su tutti i corpi dell'e-AD.";
    }

    /**
     * Like R094, using the IE813 sending time as the moment of availability.
     */
    public String R096(){
        return "Ad eccezione del settore dei Tabacchi, l’importo dichiarato per ciascun identificativo conto (campi “Speditore - Importo cauzione/esonero impegnato”, \n"
                + "“Destinatario - Importo cauzione impegnato”, “Trasportatore - Importo cauzione impegnato” e “Proprietario - Importo cauzione impegnato”) non deve essere superiore all’importo effettivamente disponibile\n "
                + "per il conto indicato al momento (data/ora) di invio del messaggio IE813.";
    }

    /**
     * A packaging count of zero needs another packaging detail with the same identifier and a
     * count above zero.
     */
    public String R097(){
        return "Se il campo “Numero di imballaggi” è impostato a zero, allora deve essere presente almeno un altro dettaglio Imballaggio con lo stesso “Identificativo imballaggio” e \"numero di imballaggi\" maggiore di zero";
    }


    /**
     * For a consignor recorded as a microbrewery, destination types 1 to 4 require a non-Italian
     * consignee.
     */
    public String R100(){
        return "Se il codice identificativo dello speditore corrisponde in anagrafica belbezo ad un microbirrificio ai sensi del DM 4 giugno 2019, articolo 1, comma 1, lettera b) e se \"Testata - Tipo destinazione\" è:\n "
        + "1-Deposito Fiscale \n"
        + "2-Destinatario Registrato \n"
        + "3-Destinatario Registrato Temporaneo \n"
        + "4-Consegna diretta il codice identificativo del destinatario non deve essere italiano.";
    }


    /**
     * For a microbrewery consignor the member-state code may not be IT.
     */
    public String R101(){
        return "Se il codice identificativo dello speditore corrisponde in anagrafica belbezo ad un microbirrificio ai sensi del DM 4 giugno 2019, articolo 1, comma 1, lettera b), il Codice Stato Membro non può essere “IT”.";
    }

    /**
     * Change-of-destination counterpart of R100, applied to the new consignee.
     */
    public String R102(){
        return "Se il codice identificativo dello speditore corrisponde in anagrafica belbezo ad un microbirrificio ai sensi del DM 4 giugno 2019, articolo 1, comma 1, lettera b) e se \"Cambio di destinazione - Tipo destinazione\" è:\n "
        + "1-Deposito Fiscale \n"
        + "2-Destinatario Registrato \n"
        + "3-Destinatario Registrato Temporaneo \n"
        + "4-Consegna diretta il codice identificativo del nuovo destinatario non deve essere italiano.";
    }


}

/*
 * Keeps one record's values in JavaFX observable property objects: three integer properties, three
 * boolean properties and a large number of string properties. The constructor takes every value
 * except column_ussd as a positional argument and wraps each one in a new property; column_ussd
 * instead starts at false. Each get method unwraps the current property with get(). Each set
 * method discards the current property and stores a newly built one holding the argument. Six name
 * prefixes (destinatario, ldestinatario, lspeditore, venditore, acquirente, trasportatore) share
 * one identical set of fifteen string attributes, and the constructor must run first because it is
 * what fills every property field.
 */
package vin.Class;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * Instances share no static state and define no equals, hashCode or toString. Two objects built
 * from identical arguments therefore still differ under equals and count as separate keys in
 * hash-based collections.
 */
public class ColumnTableMVVSpeditore {

    /**
     * The three integer properties hold primitive ints, so their get methods never yield null. The
     * Integer arguments that feed them are unboxed on the way in, and a null argument throws
     * NullPointerException at that point.
     */
    SimpleIntegerProperty column_id;
    /**
     * Both flag properties come from Integer arguments given in the order flagart33 then flagart29
     * in the constructor. Because both are Integer, swapping them at a call site compiles and
     * quietly stores each value in the other property.
     */
    SimpleIntegerProperty column_flagart33;
    SimpleIntegerProperty column_flagart29;
    /**
     * Unlike column_flgpec, this boolean arrives as a boxed Boolean, both in the constructor and
     * in setColumn_inviosian. A null there throws NullPointerException during unboxing rather than
     * being stored as false.
     */
    SimpleBooleanProperty column_inviosian;
    SimpleStringProperty column_tipooper;
    SimpleStringProperty column_dataoper;
    /**
     * column_destinatario and column_destinatariodescr below are separate properties with separate
     * constructor arguments, and the descr argument sits near the end of the list. Changing one
     * through its setter never touches the other.
     */
    SimpleStringProperty column_destinatario;
    SimpleStringProperty column_destinatariodescr;

    /**
     * Attributes of the destinatario prefix. Together with column_destinatario above they make a
     * block of fifteen, and each of the five blocks that follow repeats the same fourteen suffixes
     * in the same order after its base field.
     */
    SimpleStringProperty column_destinatario_cuaa;
    SimpleStringProperty column_destinatario_tipopers;
    SimpleStringProperty column_destinatario_nome;
    SimpleStringProperty column_destinatario_cognome;
    SimpleStringProperty column_destinatario_ragsoc;
    SimpleStringProperty column_destinatario_indirizzo;
    SimpleStringProperty column_destinatario_cap;
    SimpleStringProperty column_destinatario_provincia;
    SimpleStringProperty column_destinatario_comune;
    SimpleStringProperty column_destinatario_stato;
    SimpleStringProperty column_destinatario_tipo;
    SimpleStringProperty column_destinatario_icqrfsogg;
    SimpleStringProperty column_destinatario_flagdest;
    /**
     * The statosoggetto member of each block is not passed beside the rest of its block. The
     * constructor takes all six statosoggetto values in one separate run, placed after the four
     * test result arguments, in the block order destinatario through trasportatore.
     */
    SimpleStringProperty column_destinatario_statosoggetto;

    /**
     * ldestinatario block with the same suffix layout. Its fourteen constructor arguments directly
     * follow the destinatario ones, running from column_ldestinatario to
     * column_ldestinatario_flagdest.
     */
    SimpleStringProperty column_ldestinatario;
    SimpleStringProperty column_ldestinatario_cuaa;
    SimpleStringProperty column_ldestinatario_tipopers;
    SimpleStringProperty column_ldestinatario_nome;
    SimpleStringProperty column_ldestinatario_cognome;
    SimpleStringProperty column_ldestinatario_ragsoc;
    SimpleStringProperty column_ldestinatario_indirizzo;
    SimpleStringProperty column_ldestinatario_cap;
    SimpleStringProperty column_ldestinatario_provincia;
    SimpleStringProperty column_ldestinatario_comune;
    SimpleStringProperty column_ldestinatario_stato;
    SimpleStringProperty column_ldestinatario_tipo;
    SimpleStringProperty column_ldestinatario_icqrfsogg;
    SimpleStringProperty column_ldestinatario_flagdest;
    SimpleStringProperty column_ldestinatario_statosoggetto;

    /**
     * lspeditore block, same layout; its arguments form the third run of fourteen in the
     * constructor.
     */
    SimpleStringProperty column_lspeditore;
    SimpleStringProperty column_lspeditore_cuaa;
    SimpleStringProperty column_lspeditore_tipopers;
    SimpleStringProperty column_lspeditore_nome;
    SimpleStringProperty column_lspeditore_cognome;
    SimpleStringProperty column_lspeditore_ragsoc;
    SimpleStringProperty column_lspeditore_indirizzo;
    SimpleStringProperty column_lspeditore_cap;
    SimpleStringProperty column_lspeditore_provincia;
    SimpleStringProperty column_lspeditore_comune;
    SimpleStringProperty column_lspeditore_stato;
    SimpleStringProperty column_lspeditore_tipo;
    SimpleStringProperty column_lspeditore_icqrfsogg;
    SimpleStringProperty column_lspeditore_flagdest;
    SimpleStringProperty column_lspeditore_statosoggetto;

    /**
     * venditore block, same layout; its arguments form the fourth run of fourteen in the
     * constructor.
     */
    SimpleStringProperty column_venditore;
    SimpleStringProperty column_venditore_cuaa;
    SimpleStringProperty column_venditore_tipopers;
    SimpleStringProperty column_venditore_nome;
    SimpleStringProperty column_venditore_cognome;
    SimpleStringProperty column_venditore_ragsoc;
    SimpleStringProperty column_venditore_indirizzo;
    SimpleStringProperty column_venditore_cap;
    SimpleStringProperty column_venditore_provincia;
    SimpleStringProperty column_venditore_comune;
    SimpleStringProperty column_venditore_stato;
    SimpleStringProperty column_venditore_tipo;
    SimpleStringProperty column_venditore_icqrfsogg;
    SimpleStringProperty column_venditore_flagdest;
    SimpleStringProperty column_venditore_statosoggetto;

    /**
     * acquirente block, same layout; its arguments form the fifth run of fourteen in the
     * constructor.
     */
    SimpleStringProperty column_acquirente;
    SimpleStringProperty column_acquirente_cuaa;
    SimpleStringProperty column_acquirente_tipopers;
    SimpleStringProperty column_acquirente_nome;
    SimpleStringProperty column_acquirente_cognome;
    SimpleStringProperty column_acquirente_ragsoc;
    SimpleStringProperty column_acquirente_indirizzo;
    SimpleStringProperty column_acquirente_cap;
    SimpleStringProperty column_acquirente_provincia;
    SimpleStringProperty column_acquirente_comune;
    SimpleStringProperty column_acquirente_stato;
    SimpleStringProperty column_acquirente_tipo;
    SimpleStringProperty column_acquirente_icqrfsogg;
    SimpleStringProperty column_acquirente_flagdest;
    SimpleStringProperty column_acquirente_statosoggetto;

    /**
     * trasportatore block, same layout; its arguments form the sixth and last run of fourteen, and
     * the four test result arguments follow it at once.
     */
    SimpleStringProperty column_trasportatore;
    SimpleStringProperty column_trasportatore_cuaa;
    SimpleStringProperty column_trasportatore_tipopers;
    SimpleStringProperty column_trasportatore_nome;
    SimpleStringProperty column_trasportatore_cognome;
    SimpleStringProperty column_trasportatore_ragsoc;
    SimpleStringProperty column_trasportatore_indirizzo;
    SimpleStringProperty column_trasportatore_cap;
    SimpleStringProperty column_trasportatore_provincia;
    SimpleStringProperty column_trasportatore_comune;
    SimpleStringProperty column_trasportatore_stato;
    SimpleStringProperty column_trasportatore_tipo;
    SimpleStringProperty column_trasportatore_icqrfsogg;
    SimpleStringProperty column_trasportatore_flagdest;
    SimpleStringProperty column_trasportatore_statosoggetto;

    /**
     * Detail fields kept as plain text exactly as received. Nothing here parses, trims or
     * range-checks a value, so column_ora_trasp and column_minuti_trasp, for example, accept any
     * string, including null or an empty one.
     */
    SimpleStringProperty column_rimorchiotarga;
    SimpleStringProperty column_targamezzo;
    SimpleStringProperty column_tipologiamezzo;
    SimpleStringProperty column_condnome;
    /**
     * column_seed and column_seeddest are declared here among the vehicle fields, but their
     * arguments come from the end of the constructor's list, right after column_destinatariodescr
     * and before column_flgpec.
     */
    SimpleStringProperty column_seed;
    SimpleStringProperty column_seeddest;
    SimpleStringProperty column_condcognome;
    SimpleStringProperty column_cod_causaletrasp;
    SimpleStringProperty column_altre_info;

    /**
     * In the constructor these arguments run from column_noteAltre_attes to column_flag_ue in the
     * same order they are declared here, directly after column_altre_info. column_tipo_cert then
     * opens the last line of parameters.
     */
    SimpleStringProperty column_noteAltre_attes;
    SimpleStringProperty column_data_trasp;
    SimpleStringProperty column_minuti_trasp;
    SimpleStringProperty column_ora_trasp;
    SimpleStringProperty column_note_ulteriori;
    SimpleStringProperty column_email_destinatario;
    SimpleStringProperty column_email_condtras;
    SimpleStringProperty column_cell_trasp;
    SimpleStringProperty column_prefcell_trasp;
    SimpleStringProperty column_lingua_cert;
    SimpleStringProperty column_stato_cert;
    SimpleStringProperty column_flag_ue;

    /**
     * Result fields come in test and reale pairs with the suffixes numeromvv, statooper,
     * codiceesito, messaggio and marcatemporale. The two sides never share a property, so writing
     * one side through its setter leaves its counterpart unchanged.
     */
    SimpleStringProperty column_tipo_cert;
    SimpleStringProperty column_numeromvvtest;
    SimpleStringProperty column_numeromvvreale;
    SimpleStringProperty column_statooperreale;
    SimpleStringProperty column_statoopertest;
    SimpleStringProperty column_codiceesitotest;
    SimpleStringProperty column_codiceesitoreale;
    SimpleStringProperty column_messaggiotest;
    SimpleStringProperty column_messaggioreale;

    /**
     * The two marcatemporale arguments sit together in the constructor, just after
     * column_tipo_cert and ahead of the other reale values.
     */
    SimpleStringProperty column_marcatemporaletest;
    SimpleStringProperty column_marcatemporalereale;
    /**
     * The two cartaceo values and column_identificativodraft are the last three constructor
     * arguments, all placed after the primitive boolean column_flgpec.
     */
    SimpleStringProperty column_datamvvcartaceo;
    SimpleStringProperty column_numeromvvcartaceo;
    SimpleStringProperty column_identificativodraft;
    /**
     * column_idMVV is a string property, unlike the integer column_id. It is the first argument
     * after the six statosoggetto values.
     */
    SimpleStringProperty column_idMVV;
    /**
     * column_ussd has no constructor argument. Every new instance starts with false, and only
     * setColumn_ussd changes it.
     */
    SimpleBooleanProperty column_ussd;
    /**
     * Filled from a primitive boolean parameter, so inside this class it never meets a null. A
     * caller holding a null Boolean gets NullPointerException at its own call site, while
     * unboxing.
     */
    SimpleBooleanProperty column_flgpec;

    /**
     * Positional constructor whose argument order differs from the field order above. After
     * column_id and column_inviosian come column_tipooper, column_dataoper, the six runs of
     * fourteen block attributes, the four test results, the six statosoggetto values, and then the
     * remaining detail and result fields. Almost every parameter is a String, so a misplaced
     * argument compiles without complaint. The reale results arrive as numeromvv, codiceesito,
     * statooper, messaggio, while the test ones arrive as numeromvv, statooper, codiceesito,
     * messaggio.
     */
    public ColumnTableMVVSpeditore(Integer column_id,
                                   Boolean column_inviosian,
                                   String column_tipooper, String column_dataoper, String column_destinatario, String column_destinatario_cuaa, String column_destinatario_tipopers, String column_destinatario_nome, String column_destinatario_cognome, String column_destinatario_ragsoc, String column_destinatario_indirizzo, String column_destinatario_cap, String column_destinatario_provincia, String column_destinatario_comune, String column_destinatario_stato, String column_destinatario_tipo, String column_destinatario_icqrfsogg, String column_destinatario_flagdest,
                                   String column_ldestinatario, String column_ldestinatario_cuaa, String column_ldestinatario_tipopers, String column_ldestinatario_nome, String column_ldestinatario_cognome, String column_ldestinatario_ragsoc, String column_ldestinatario_indirizzo, String column_ldestinatario_cap, String column_ldestinatario_provincia, String column_ldestinatario_comune, String column_ldestinatario_stato, String column_ldestinatario_tipo, String column_ldestinatario_icqrfsogg, String column_ldestinatario_flagdest,
                                   String column_lspeditore, String column_lspeditore_cuaa, String column_lspeditore_tipopers, String column_lspeditore_nome, String column_lspeditore_cognome, String column_lspeditore_ragsoc, String column_lspeditore_indirizzo, String column_lspeditore_cap, String column_lspeditore_provincia, String column_lspeditore_comune, String column_lspeditore_stato, String column_lspeditore_tipo, String column_lspeditore_icqrfsogg, String column_lspeditore_flagdest,
                                   String column_venditore, String column_venditore_cuaa, String column_venditore_tipopers, String column_venditore_nome, String column_venditore_cognome, String column_venditore_ragsoc, String column_venditore_indirizzo, String column_venditore_cap, String column_venditore_provincia, String column_venditore_comune, String column_venditore_stato, String column_venditore_tipo, String column_venditore_icqrfsogg, String column_venditore_flagdest,
                                   String column_acquirente, String column_acquirente_cuaa, String column_acquirente_tipopers, String column_acquirente_nome, String column_acquirente_cognome, String column_acquirente_ragsoc, String column_acquirente_indirizzo, String column_acquirente_cap, String column_acquirente_provincia, String column_acquirente_comune, String column_acquirente_stato, String column_acquirente_tipo, String column_acquirente_icqrfsogg, String column_acquirente_flagdest,
                                   String column_trasportatore, String column_trasportatore_cuaa, String column_trasportatore_tipopers, String column_trasportatore_nome, String column_trasportatore_cognome, String column_trasportatore_ragsoc, String column_trasportatore_indirizzo, String column_trasportatore_cap, String column_trasportatore_provincia, String column_trasportatore_comune, String column_trasportatore_stato, String column_trasportatore_tipo, String column_trasportatore_icqrfsogg, String column_trasportatore_flagdest,
                                   String column_numeromvvtest, String column_statoopertest, String column_codiceesitotest, String column_messaggiotest,
                                   String column_destinatario_statosoggetto, String column_ldestinatario_statosoggetto, String column_lspeditore_statosoggetto, String column_venditore_statosoggetto, String column_acquirente_statosoggetto, String column_trasportatore_statosoggetto,
                                   String column_idMVV, Integer column_flagart33, Integer column_flagart29, String column_rimorchiotarga, String column_targamezzo, String column_tipologiamezzo, String column_condnome, String column_condcognome, String column_cod_causaletrasp, String column_altre_info, String column_noteAltre_attes, String column_data_trasp, String column_minuti_trasp, String column_ora_trasp, String column_note_ulteriori, String column_email_destinatario, String column_email_condtras, String column_cell_trasp, String column_prefcell_trasp, String column_lingua_cert, String column_stato_cert, String column_flag_ue,
                                   String column_tipo_cert, String column_marcatemporaletest, String column_marcatemporalereale, String column_numeromvvreale, String column_codiceesitoreale, String column_statooperreale, String column_messaggioreale, String column_destinatariodescr, String column_seed, String column_seeddest, boolean column_flgpec, String column_datamvvcartaceo, String column_numeromvvcartaceo, String column_identificativodraft) {

        // The Integer is unboxed here. A null column_id throws NullPointerException before any
        // other field is set, and the caller never receives an instance.
        this.column_id = new SimpleIntegerProperty(column_id);
        // The same unboxing applies to column_inviosian: a null Boolean ends construction with
        // NullPointerException.
        this.column_inviosian = new SimpleBooleanProperty(column_inviosian);
        // String arguments may be null. SimpleStringProperty then holds null, and the matching
        // getter returns null rather than an empty string.
        this.column_tipooper = new SimpleStringProperty(column_tipooper);
        this.column_dataoper = new SimpleStringProperty(column_dataoper);

        this.column_destinatario = new SimpleStringProperty(column_destinatario);
        // column_destinatariodescr is assigned beside column_destinatario, although its argument
        // comes from near the end of the parameter list.
        this.column_destinatariodescr = new SimpleStringProperty(column_destinatariodescr);
        // Each block is assigned attribute by attribute from the parameter of the same name, so
        // the assignment order here has no effect on the outcome.
        this.column_destinatario_cuaa = new SimpleStringProperty(column_destinatario_cuaa);
        this.column_destinatario_tipopers = new SimpleStringProperty(column_destinatario_tipopers);
        this.column_destinatario_nome = new SimpleStringProperty(column_destinatario_nome);
        this.column_destinatario_cognome = new SimpleStringProperty(column_destinatario_cognome);
        this.column_destinatario_ragsoc = new SimpleStringProperty(column_destinatario_ragsoc);
        this.column_destinatario_indirizzo = new SimpleStringProperty(column_destinatario_indirizzo);
        this.column_destinatario_cap = new SimpleStringProperty(column_destinatario_cap);
        this.column_destinatario_provincia = new SimpleStringProperty(column_destinatario_provincia);
        this.column_destinatario_comune = new SimpleStringProperty(column_destinatario_comune);
        this.column_destinatario_stato = new SimpleStringProperty(column_destinatario_stato);
        this.column_destinatario_tipo = new SimpleStringProperty(column_destinatario_tipo);
        this.column_destinatario_icqrfsogg = new SimpleStringProperty(column_destinatario_icqrfsogg);
        this.column_destinatario_flagdest = new SimpleStringProperty(column_destinatario_flagdest);

        this.column_ldestinatario = new SimpleStringProperty(column_ldestinatario);
        this.column_ldestinatario_cuaa = new SimpleStringProperty(column_ldestinatario_cuaa);
        this.column_ldestinatario_tipopers = new SimpleStringProperty(column_ldestinatario_tipopers);
        this.column_ldestinatario_nome = new SimpleStringProperty(column_ldestinatario_nome);
        this.column_ldestinatario_cognome = new SimpleStringProperty(column_ldestinatario_cognome);
        this.column_ldestinatario_ragsoc = new SimpleStringProperty(column_ldestinatario_ragsoc);
        this.column_ldestinatario_indirizzo = new SimpleStringProperty(column_ldestinatario_indirizzo);
        this.column_ldestinatario_cap = new SimpleStringProperty(column_ldestinatario_cap);
        this.column_ldestinatario_provincia = new SimpleStringProperty(column_ldestinatario_provincia);
        this.column_ldestinatario_comune = new SimpleStringProperty(column_ldestinatario_comune);
        this.column_ldestinatario_stato = new SimpleStringProperty(column_ldestinatario_stato);
        this.column_ldestinatario_tipo = new SimpleStringProperty(column_ldestinatario_tipo);
        this.column_ldestinatario_icqrfsogg = new SimpleStringProperty(column_ldestinatario_icqrfsogg);
        this.column_ldestinatario_flagdest = new SimpleStringProperty(column_ldestinatario_flagdest);

        this.column_lspeditore = new SimpleStringProperty(column_lspeditore);
        this.column_lspeditore_cuaa = new SimpleStringProperty(column_lspeditore_cuaa);
        this.column_lspeditore_tipopers = new SimpleStringProperty(column_lspeditore_tipopers);
        this.column_lspeditore_nome = new SimpleStringProperty(column_lspeditore_nome);
        this.column_lspeditore_cognome = new SimpleStringProperty(column_lspeditore_cognome);
        this.column_lspeditore_ragsoc = new SimpleStringProperty(column_lspeditore_ragsoc);
        this.column_lspeditore_indirizzo = new SimpleStringProperty(column_lspeditore_indirizzo);
        this.column_lspeditore_cap = new SimpleStringProperty(column_lspeditore_cap);
        this.column_lspeditore_provincia = new SimpleStringProperty(column_lspeditore_provincia);
        this.column_lspeditore_comune = new SimpleStringProperty(column_lspeditore_comune);
        this.column_lspeditore_stato = new SimpleStringProperty(column_lspeditore_stato);
        this.column_lspeditore_tipo = new SimpleStringProperty(column_lspeditore_tipo);
        this.column_lspeditore_icqrfsogg = new SimpleStringProperty(column_lspeditore_icqrfsogg);
        this.column_lspeditore_flagdest = new SimpleStringProperty(column_lspeditore_flagdest);

        this.column_venditore = new SimpleStringProperty(column_venditore);
        this.column_venditore_cuaa = new SimpleStringProperty(column_venditore_cuaa);
        this.column_venditore_tipopers = new SimpleStringProperty(column_venditore_tipopers);
        this.column_venditore_nome = new SimpleStringProperty(column_venditore_nome);
        this.column_venditore_cognome = new SimpleStringProperty(column_venditore_cognome);
        this.column_venditore_ragsoc = new SimpleStringProperty(column_venditore_ragsoc);
        this.column_venditore_indirizzo = new SimpleStringProperty(column_venditore_indirizzo);
        this.column_venditore_cap = new SimpleStringProperty(column_venditore_cap);
        this.column_venditore_provincia = new SimpleStringProperty(column_venditore_provincia);
        this.column_venditore_comune = new SimpleStringProperty(column_venditore_comune);
        this.column_venditore_stato = new SimpleStringProperty(column_venditore_stato);
        this.column_venditore_tipo = new SimpleStringProperty(column_venditore_tipo);
        this.column_venditore_icqrfsogg = new SimpleStringProperty(column_venditore_icqrfsogg);
        this.column_venditore_flagdest = new SimpleStringProperty(column_venditore_flagdest);

        this.column_acquirente = new SimpleStringProperty(column_acquirente);
        this.column_acquirente_cuaa = new SimpleStringProperty(column_acquirente_cuaa);
        this.column_acquirente_tipopers = new SimpleStringProperty(column_acquirente_tipopers);
        this.column_acquirente_nome = new SimpleStringProperty(column_acquirente_nome);
        this.column_acquirente_cognome = new SimpleStringProperty(column_acquirente_cognome);
        this.column_acquirente_ragsoc = new SimpleStringProperty(column_acquirente_ragsoc);
        this.column_acquirente_indirizzo = new SimpleStringProperty(column_acquirente_indirizzo);
        this.column_acquirente_cap = new SimpleStringProperty(column_acquirente_cap);
        this.column_acquirente_provincia = new SimpleStringProperty(column_acquirente_provincia);
        this.column_acquirente_comune = new SimpleStringProperty(column_acquirente_comune);
        this.column_acquirente_stato = new SimpleStringProperty(column_acquirente_stato);
        this.column_acquirente_tipo = new SimpleStringProperty(column_acquirente_tipo);
        this.column_acquirente_icqrfsogg = new SimpleStringProperty(column_acquirente_icqrfsogg);
        this.column_acquirente_flagdest = new SimpleStringProperty(column_acquirente_flagdest);

        this.column_trasportatore = new SimpleStringProperty(column_trasportatore);
        this.column_trasportatore_cuaa = new SimpleStringProperty(column_trasportatore_cuaa);
        this.column_trasportatore_tipopers = new SimpleStringProperty(column_trasportatore_tipopers);
        this.column_trasportatore_nome = new SimpleStringProperty(column_trasportatore_nome);
        this.column_trasportatore_cognome = new SimpleStringProperty(column_trasportatore_cognome);
        this.column_trasportatore_ragsoc = new SimpleStringProperty(column_trasportatore_ragsoc);
        this.column_trasportatore_indirizzo = new SimpleStringProperty(column_trasportatore_indirizzo);
        this.column_trasportatore_cap = new SimpleStringProperty(column_trasportatore_cap);
        this.column_trasportatore_provincia = new SimpleStringProperty(column_trasportatore_provincia);
        this.column_trasportatore_comune = new SimpleStringProperty(column_trasportatore_comune);
        this.column_trasportatore_stato = new SimpleStringProperty(column_trasportatore_stato);
        this.column_trasportatore_tipo = new SimpleStringProperty(column_trasportatore_tipo);
        this.column_trasportatore_icqrfsogg = new SimpleStringProperty(column_trasportatore_icqrfsogg);
        this.column_trasportatore_flagdest = new SimpleStringProperty(column_trasportatore_flagdest);
        // The six statosoggetto properties are assigned here in reverse parameter order. Each line
        // names its own field and has no side effect, so the order of these lines does not change
        // the result.
        this.column_trasportatore_statosoggetto = new SimpleStringProperty(column_trasportatore_statosoggetto);
        this.column_acquirente_statosoggetto = new SimpleStringProperty(column_acquirente_statosoggetto);
        this.column_venditore_statosoggetto = new SimpleStringProperty(column_venditore_statosoggetto);
        this.column_lspeditore_statosoggetto = new SimpleStringProperty(column_lspeditore_statosoggetto);
        this.column_ldestinatario_statosoggetto = new SimpleStringProperty(column_ldestinatario_statosoggetto);
        this.column_destinatario_statosoggetto = new SimpleStringProperty(column_destinatario_statosoggetto);

        // The test results are set first and their reale counterparts after them. Each one reads
        // the parameter of the same name, wherever that parameter sits in the list.
        this.column_numeromvvtest = new SimpleStringProperty(column_numeromvvtest);
        this.column_statoopertest = new SimpleStringProperty(column_statoopertest);
        this.column_codiceesitotest = new SimpleStringProperty(column_codiceesitotest);
        this.column_messaggiotest = new SimpleStringProperty(column_messaggiotest);
        this.column_marcatemporaletest = new SimpleStringProperty(column_marcatemporaletest);
        this.column_numeromvvreale = new SimpleStringProperty(column_numeromvvreale);
        this.column_statooperreale = new SimpleStringProperty(column_statooperreale);
        this.column_codiceesitoreale = new SimpleStringProperty(column_codiceesitoreale);
        this.column_messaggioreale = new SimpleStringProperty(column_messaggioreale);
        this.column_marcatemporalereale = new SimpleStringProperty(column_marcatemporalereale);
        // column_idMVV keeps the string exactly as given, so it may be null even though column_id
        // cannot be.
        this.column_idMVV = new SimpleStringProperty(column_idMVV);
        // Both flags are unboxed here, and a null for either throws NullPointerException. The
        // fields already assigned above are lost along with the unfinished object.
        this.column_flagart29 = new SimpleIntegerProperty(column_flagart29);
        this.column_flagart33 = new SimpleIntegerProperty(column_flagart33);
        this.column_rimorchiotarga = new SimpleStringProperty(column_rimorchiotarga);
        this.column_tipologiamezzo = new SimpleStringProperty(column_tipologiamezzo);
        this.column_condnome = new SimpleStringProperty(column_condnome);
        this.column_condcognome = new SimpleStringProperty(column_condcognome);
        this.column_cod_causaletrasp = new SimpleStringProperty(column_cod_causaletrasp);
        this.column_altre_info = new SimpleStringProperty(column_altre_info);
        this.column_noteAltre_attes = new SimpleStringProperty(column_noteAltre_attes);
        this.column_data_trasp = new SimpleStringProperty(column_data_trasp);
        this.column_minuti_trasp = new SimpleStringProperty(column_minuti_trasp);
        this.column_ora_trasp = new SimpleStringProperty(column_ora_trasp);
        this.column_note_ulteriori = new SimpleStringProperty(column_note_ulteriori);
        this.column_email_destinatario = new SimpleStringProperty(column_email_destinatario);
        this.column_email_condtras = new SimpleStringProperty(column_email_condtras);
        this.column_cell_trasp = new SimpleStringProperty(column_cell_trasp);
        this.column_prefcell_trasp = new SimpleStringProperty(column_prefcell_trasp);
        this.column_lingua_cert = new SimpleStringProperty(column_lingua_cert);
        this.column_stato_cert = new SimpleStringProperty(column_stato_cert);
        this.column_flag_ue = new SimpleStringProperty(column_flag_ue);
        this.column_tipo_cert = new SimpleStringProperty(column_tipo_cert);
        // column_targamezzo is assigned apart from the other vehicle fields but from its own
        // argument, which sits between column_rimorchiotarga and column_tipologiamezzo in the
        // list.
        this.column_targamezzo = new SimpleStringProperty(column_targamezzo);
        // column_seed and column_seeddest each take their own argument; neither is derived from
        // the other.
        this.column_seed = new SimpleStringProperty(column_seed);

        this.column_seeddest = new SimpleStringProperty(column_seeddest);

        // Fixed starting value: no argument affects column_ussd, so every constructor call leaves
        // it false until setColumn_ussd runs.
        this.column_ussd = new SimpleBooleanProperty(false);

        // The argument is primitive, so no unboxing can fail at this line.
        this.column_flgpec = new SimpleBooleanProperty(column_flgpec);

        // Both cartaceo strings are stored unchanged, with no format check and no link to the test
        // or reale numeromvv fields.
        this.column_datamvvcartaceo = new SimpleStringProperty(column_datamvvcartaceo);
        this.column_numeromvvcartaceo = new SimpleStringProperty(column_numeromvvcartaceo);

        // After this final assignment every property field declared above refers to a property
        // object. No getter on a constructed instance can hit a null field, and every setter
        // assigns a new object as well.
        this.column_identificativodraft = new SimpleStringProperty(column_identificativodraft);
    }

    /**
     * Returns the value of whichever property object the field currently refers to. The result is
     * null when the constructor or the last setter call received null.
     */
    public String getColumn_identificativodraft() {
        return column_identificativodraft.get();
    }

    /**
     * Replaces the property object instead of calling set on the existing one. A listener or
     * binding attached to the earlier object keeps seeing the old value, while this class's getter
     * reads the new one. Every setter below follows this same replace-the-object pattern.
     */
    public void setColumn_identificativodraft(String column_identificativodraft) {
        this.column_identificativodraft = new SimpleStringProperty(column_identificativodraft);
    }

    /**
     * Returns whatever string the constructor or setColumn_datamvvcartaceo last stored; there is
     * no conversion to a date type.
     */
    public String getColumn_datamvvcartaceo() {
        return column_datamvvcartaceo.get();
    }

    /**
     * Accepts any string, null included, and performs no format check before storing it.
     */
    public void setColumn_datamvvcartaceo(String column_datamvvcartaceo) {
        this.column_datamvvcartaceo = new SimpleStringProperty(column_datamvvcartaceo);
    }

    /**
     * Read independently of the test and reale numeromvv getters; no value is copied between them.
     */
    public String getColumn_numeromvvcartaceo() {
        return column_numeromvvcartaceo.get();
    }

    public void setColumn_numeromvvcartaceo(String column_numeromvvcartaceo) {
        this.column_numeromvvcartaceo = new SimpleStringProperty(column_numeromvvcartaceo);
    }

    /**
     * Returns a primitive boolean. getColumn_inviosian, by contrast, boxes its value into Boolean.
     */
    public boolean getColumn_flgpec() {
        return column_flgpec.get();
    }

    /**
     * The primitive parameter means the new property holds exactly true or false, never null.
     */
    public void setColumn_flgpec(boolean column_flgpec) {
        this.column_flgpec = new SimpleBooleanProperty(column_flgpec);
    }

    /**
     * Returns the column_seeddest value as a string, fixed at construction unless
     * setColumn_seeddest has replaced it.
     */
    public String getColumn_seeddest() {
        return column_seeddest.get();
    }

    /**
     * Replaces only column_seeddest; column_seed keeps its own property and value.
     */
    public void setColumn_seeddest(String column_seeddest) {
        this.column_seeddest = new SimpleStringProperty(column_seeddest);
    }


    /**
     * Returns false on any instance where setColumn_ussd has not been called, because the
     * constructor always starts this property at false.
     */
    public boolean getColumn_ussd() {
        return column_ussd.get();
    }

    /**
     * The only method in the class that changes column_ussd. For example, after
     * setColumn_ussd(true), getColumn_ussd() returns true, while the property object that existed
     * before the call still holds false.
     */
    public void setColumn_ussd(boolean column_ussd) {
        this.column_ussd = new SimpleBooleanProperty(column_ussd);
    }

    /**
     * Plain string read with no validation of its content.
     */
    public String getColumn_lingua_cert() {
        return column_lingua_cert.get();
    }

    public void setColumn_lingua_cert(String column_lingua_cert) {
        this.column_lingua_cert = new SimpleStringProperty(column_lingua_cert);
    }

    /**
     * Vehicle text fields are stored and returned as given, with no normalisation of case or
     * spacing.
     */
    public String getColumn_rimorchiotarga() {
        return column_rimorchiotarga.get();
    }

    /**
     * Replaces only the rimorchiotarga property; column_targamezzo and column_tipologiamezzo are
     * separate fields with their own setters.
     */
    public void setColumn_rimorchiotarga(String column_rimorchiotarga) {
        this.column_rimorchiotarga = new SimpleStringProperty(column_rimorchiotarga);
    }

    public String getColumn_targamezzo() {
        return column_targamezzo.get();
    }

    /**
     * Writes column_targamezzo alone. Its constructor argument sits second in the vehicle group,
     * even though the constructor assigns it later.
     */
    public void setColumn_targamezzo(String column_targamezzo) {
        this.column_targamezzo = new SimpleStringProperty(column_targamezzo);
    }

    public String getColumn_tipologiamezzo() {
        return column_tipologiamezzo.get();
    }

    public void setColumn_tipologiamezzo(String column_tipologiamezzo) {
        this.column_tipologiamezzo = new SimpleStringProperty(column_tipologiamezzo);
    }

    /**
     * column_condnome and column_condcognome are separate properties; nothing here joins them into
     * one string.
     */
    public String getColumn_condnome() {
        return column_condnome.get();
    }

    public void setColumn_condnome(String column_condnome) {
        this.column_condnome = new SimpleStringProperty(column_condnome);
    }

    public String getColumn_condcognome() {
        return column_condcognome.get();
    }

    /**
     * Updates only column_condcognome; column_condnome needs its own setter call.
     */
    public void setColumn_condcognome(String column_condcognome) {
        this.column_condcognome = new SimpleStringProperty(column_condcognome);
    }

    /**
     * The code is kept as text, so leading zeros or any other characters survive a round trip
     * unchanged.
     */
    public String getColumn_cod_causaletrasp() {
        return column_cod_causaletrasp.get();
    }

    public void setColumn_cod_causaletrasp(String column_cod_causaletrasp) {
        this.column_cod_causaletrasp = new SimpleStringProperty(column_cod_causaletrasp);
    }

    /**
     * Free-text field stored as given, null included.
     */
    public String getColumn_altre_info() {
        return column_altre_info.get();
    }

    public void setColumn_altre_info(String column_altre_info) {
        this.column_altre_info = new SimpleStringProperty(column_altre_info);
    }

    /**
     * Returns the column_noteAltre_attes value; the mixed-case name must be spelled exactly this
     * way by any caller or reflective lookup.
     */
    public String getColumn_noteAltre_attes() {
        return column_noteAltre_attes.get();
    }

    public void setColumn_noteAltre_attes(String column_noteAltre_attes) {
        this.column_noteAltre_attes = new SimpleStringProperty(column_noteAltre_attes);
    }

    /**
     * Within this class only the constructor writes column_data_trasp, so this returns the value
     * given there unless code in the same package assigns the package-private field directly.
     */
    public String getColumn_data_trasp() {
        return column_data_trasp.get();
    }

    /**
     * Returns the stored text unchanged; no numeric conversion takes place.
     */
    public String getColumn_minuti_trasp() {
        return column_minuti_trasp.get();
    }

    /**
     * Accepts any string; no 0 to 59 style range check is made here.
     */
    public void setColumn_minuti_trasp(String column_minuti_trasp) {
        this.column_minuti_trasp = new SimpleStringProperty(column_minuti_trasp);
    }

    /**
     * Returns the stored text; column_ora_trasp and column_minuti_trasp are read separately and
     * never combined here.
     */
    public String getColumn_ora_trasp() {
        return column_ora_trasp.get();
    }

    public void setColumn_ora_trasp(String column_ora_trasp) {
        this.column_ora_trasp = new SimpleStringProperty(column_ora_trasp);
    }

    /**
     * Free-text notes stored as passed, null included.
     */
    public String getColumn_note_ulteriori() {
        return column_note_ulteriori.get();
    }

    public void setColumn_note_ulteriori(String column_note_ulteriori) {
        this.column_note_ulteriori = new SimpleStringProperty(column_note_ulteriori);
    }

    /**
     * The string is not checked for any address format here.
     */
    public String getColumn_email_destinatario() {
        return column_email_destinatario.get();
    }

    public void setColumn_email_destinatario(String column_email_destinatario) {
        this.column_email_destinatario = new SimpleStringProperty(column_email_destinatario);
    }

    /**
     * Separate from column_email_destinatario; each has its own property and setter.
     */
    public String getColumn_email_condtras() {
        return column_email_condtras.get();
    }

    public void setColumn_email_condtras(String column_email_condtras) {
        this.column_email_condtras = new SimpleStringProperty(column_email_condtras);
    }

    /**
     * The number and its prefix are held in two properties, column_cell_trasp and
     * column_prefcell_trasp, and are never concatenated here.
     */
    public String getColumn_cell_trasp() {
        return column_cell_trasp.get();
    }

    public void setColumn_cell_trasp(String column_cell_trasp) {
        this.column_cell_trasp = new SimpleStringProperty(column_cell_trasp);
    }

    public String getColumn_prefcell_trasp() {
        return column_prefcell_trasp.get();
    }

    /**
     * Writes only the prefix property; a caller updating both parts must call both setters.
     */
    public void setColumn_prefcell_trasp(String column_prefcell_trasp) {
        this.column_prefcell_trasp = new SimpleStringProperty(column_prefcell_trasp);
    }

    /**
     * Returns column_stato_cert, a separate field from the per-block stato attributes such as
     * column_destinatario_stato.
     */
    public String getColumn_stato_cert() {
        return column_stato_cert.get();
    }

    public void setColumn_stato_cert(String column_stato_cert) {
        this.column_stato_cert = new SimpleStringProperty(column_stato_cert);
    }

    /**
     * The flag is a string here, not a boolean property, so callers compare text rather than
     * true/false.
     */
    public String getColumn_flag_ue() {
        return column_flag_ue.get();
    }


    /**
     * Returns column_seed, independent of column_seeddest.
     */
    public String getColumn_seed() {
        return column_seed.get();
    }

    public void setColumn_seed(String column_seed) {
        this.column_seed = new SimpleStringProperty(column_seed);
    }

    /**
     * String flag setter; any text, null included, is stored as given.
     */
    public void setColumn_flag_ue(String column_flag_ue) {
        this.column_flag_ue = new SimpleStringProperty(column_flag_ue);
    }

    /**
     * Returns column_tipo_cert, the first argument on the constructor's last parameter line.
     */
    public String getColumn_tipo_cert() {
        return column_tipo_cert.get();
    }

    public void setColumn_tipo_cert(String column_tipo_cert) {
        this.column_tipo_cert = new SimpleStringProperty(column_tipo_cert);
    }

    /**
     * Boxes the stored int into an Integer, so it is never null. For example, an instance built
     * with flagart33 = 1 returns Integer 1 here.
     */
    public Integer getColumn_flagart33() {
        return column_flagart33.get();
    }

    /**
     * Unboxes the argument while building the new property, so setColumn_flagart33(null) throws
     * NullPointerException and the previous property stays in place.
     */
    public void setColumn_flagart33(Integer column_flagart33) {
        this.column_flagart33 = new SimpleIntegerProperty(column_flagart33);
    }


    /**
     * Same boxing as getColumn_flagart33: the result is never null, and 0 comes back as Integer 0.
     */
    public Integer getColumn_flagart29() {
        return column_flagart29.get();
    }

    /**
     * A null argument throws NullPointerException during unboxing, and the field keeps its
     * previous property object.
     */
    public void setColumn_flagart29(Integer column_flagart29) {
        this.column_flagart29 = new SimpleIntegerProperty(column_flagart29);
    }

    /**
     * Returns the string identifier, which may be null, unlike getColumn_id, which always returns
     * a number.
     */
    public String getColumn_idMVV() {
        return column_idMVV.get();
    }

    /**
     * Replaces column_idMVV only; column_id is untouched.
     */
    public void setColumn_idMVV(String column_idMVV) {
        this.column_idMVV = new SimpleStringProperty(column_idMVV);
    }


    /**
     * Each block's statosoggetto has its own get/set pair here, separate from the other fourteen
     * accessors of that block further down.
     */
    public String getColumn_destinatario_statosoggetto() {
        return column_destinatario_statosoggetto.get();
    }

    public void setColumn_destinatario_statosoggetto(String column_destinatario_statosoggetto) {
        this.column_destinatario_statosoggetto = new SimpleStringProperty(column_destinatario_statosoggetto);
    }

    /**
     * Reads the ldestinatario statosoggetto value, the second value in the constructor's run of
     * six.
     */
    public String getColumn_ldestinatario_statosoggetto() {
        return column_ldestinatario_statosoggetto.get();
    }

    public void setColumn_ldestinatario_statosoggetto
            (String column_ldestinatario_statosoggetto) {
        this.column_ldestinatario_statosoggetto = new SimpleStringProperty(column_ldestinatario_statosoggetto);
    }

    /**
     * Reads the lspeditore statosoggetto value, the third value in the constructor's run of six.
     */
    public String getColumn_lspeditore_statosoggetto
            () {
        return column_lspeditore_statosoggetto.get();
    }

    public void setColumn_lspeditore_statosoggetto
            (String column_lspeditore_statosoggetto) {
        this.column_lspeditore_statosoggetto = new SimpleStringProperty(column_lspeditore_statosoggetto);
    }

    /**
     * Reads the venditore statosoggetto value, the fourth value in the constructor's run of six.
     */
    public String getColumn_venditore_statosoggetto
            () {
        return column_venditore_statosoggetto.get();
    }

    public void setColumn_venditore_statosoggetto
            (String column_venditore_statosoggetto) {
        this.column_venditore_statosoggetto = new SimpleStringProperty(column_venditore_statosoggetto);
    }

    /**
     * Reads the acquirente statosoggetto value, the fifth value in the constructor's run of six.
     */
    public String getColumn_acquirente_statosoggetto
            () {
        return column_acquirente_statosoggetto.get();
    }

    public void setColumn_acquirente_statosoggetto
            (String column_acquirente_statosoggetto) {
        this.column_acquirente_statosoggetto = new SimpleStringProperty(column_acquirente_statosoggetto);
    }


    /**
     * Reads the trasportatore statosoggetto value, the last value in the constructor's run of six.
     */
    public String getColumn_trasportatore_statosoggetto
            () {
        return column_trasportatore_statosoggetto.get();
    }

    public void setColumn_trasportatore_statosoggetto
            (String column_trasportatore_statosoggetto) {
        this.column_trasportatore_statosoggetto = new SimpleStringProperty(column_trasportatore_statosoggetto);
    }


    /**
     * The destinatario block accessors start here and follow the field order: cuaa, tipopers,
     * nome, cognome, ragsoc, indirizzo, cap, provincia, comune, stato, tipo, icqrfsogg, flagdest.
     */
    public String getColumn_destinatario_cuaa() {
        return column_destinatario_cuaa.get();
    }

    public void setColumn_destinatario_cuaa(String column_destinatario_cuaa) {
        this.column_destinatario_cuaa = new SimpleStringProperty(column_destinatario_cuaa);
    }

    public String getColumn_destinatario_tipopers() {
        return column_destinatario_tipopers.get();
    }

    public void setColumn_destinatario_tipopers(String column_destinatario_tipopers) {
        this.column_destinatario_tipopers = new SimpleStringProperty(column_destinatario_tipopers);
    }

    public String getColumn_destinatario_nome() {
        return column_destinatario_nome.get();
    }

    public void setColumn_destinatario_nome(String column_destinatario_nome) {
        this.column_destinatario_nome = new SimpleStringProperty(column_destinatario_nome);
    }

    public String getColumn_destinatario_cognome() {
        return column_destinatario_cognome.get();
    }

    public void setColumn_destinatario_cognome(String column_destinatario_cognome) {
        this.column_destinatario_cognome = new SimpleStringProperty(column_destinatario_cognome);
    }

    public String getColumn_destinatario_ragsoc() {
        return column_destinatario_ragsoc.get();
    }

    public void setColumn_destinatario_ragsoc(String column_destinatario_ragsoc) {
        this.column_destinatario_ragsoc = new SimpleStringProperty(column_destinatario_ragsoc);
    }

    public String getColumn_destinatario_indirizzo() {
        return column_destinatario_indirizzo.get();
    }

    public void setColumn_destinatario_indirizzo(String column_destinatario_indirizzo) {
        this.column_destinatario_indirizzo = new SimpleStringProperty(column_destinatario_indirizzo);
    }

    /**
     * The value is kept as text, so a leading zero in the stored string is preserved.
     */
    public String getColumn_destinatario_cap() {
        return column_destinatario_cap.get();
    }

    public void setColumn_destinatario_cap(String column_destinatario_cap) {
        this.column_destinatario_cap = new SimpleStringProperty(column_destinatario_cap);
    }

    public String getColumn_destinatario_provincia() {
        return column_destinatario_provincia.get();
    }

    public void setColumn_destinatario_provincia(String column_destinatario_provincia) {
        this.column_destinatario_provincia = new SimpleStringProperty(column_destinatario_provincia);
    }

    public String getColumn_destinatario_comune() {
        return column_destinatario_comune.get();
    }

    public void setColumn_destinatario_comune(String column_destinatario_comune) {
        this.column_destinatario_comune = new SimpleStringProperty(column_destinatario_comune);
    }

    public String getColumn_destinatario_stato() {
        return column_destinatario_stato.get();
    }

    public void setColumn_destinatario_stato(String column_destinatario_stato) {
        this.column_destinatario_stato = new SimpleStringProperty(column_destinatario_stato);
    }

    public String getColumn_destinatario_tipo() {
        return column_destinatario_tipo.get();
    }

    public void setColumn_destinatario_tipo(String column_destinatario_tipo) {
        this.column_destinatario_tipo = new SimpleStringProperty(column_destinatario_tipo);
    }

    public String getColumn_destinatario_icqrfsogg() {
        return column_destinatario_icqrfsogg.get();
    }

    public void setColumn_destinatario_icqrfsogg(String column_destinatario_icqrfsogg) {
        this.column_destinatario_icqrfsogg = new SimpleStringProperty(column_destinatario_icqrfsogg);
    }

    /**
     * Returns the destinatario block's flagdest string; each block keeps its own flagdest, with no
     * link between blocks.
     */
    public String getColumn_destinatario_flagdest() {
        return column_destinatario_flagdest.get();
    }

    public void setColumn_destinatario_flagdest(String column_destinatario_flagdest) {
        this.column_destinatario_flagdest = new SimpleStringProperty(column_destinatario_flagdest);
    }

    /**
     * The ldestinatario block accessors start here, in the same suffix order as the destinatario
     * block above.
     */
    public String getColumn_ldestinatario_cuaa() {
        return column_ldestinatario_cuaa.get();
    }

    public void setColumn_ldestinatario_cuaa(String column_ldestinatario_cuaa) {
        this.column_ldestinatario_cuaa = new SimpleStringProperty(column_ldestinatario_cuaa);
    }

    public String getColumn_ldestinatario_tipopers() {
        return column_ldestinatario_tipopers.get();
    }

    public void setColumn_ldestinatario_tipopers(String column_ldestinatario_tipopers) {
        this.column_ldestinatario_tipopers = new SimpleStringProperty(column_ldestinatario_tipopers);
    }

    public String getColumn_ldestinatario_nome() {
        return column_ldestinatario_nome.get();
    }

    public void setColumn_ldestinatario_nome(String column_ldestinatario_nome) {
        this.column_ldestinatario_nome = new SimpleStringProperty(column_ldestinatario_nome);
    }

    public String getColumn_ldestinatario_cognome() {
        return column_ldestinatario_cognome.get();
    }

    public void setColumn_ldestinatario_cognome(String column_ldestinatario_cognome) {
        this.column_ldestinatario_cognome = new SimpleStringProperty(column_ldestinatario_cognome);
    }

    public String getColumn_ldestinatario_ragsoc() {
        return column_ldestinatario_ragsoc.get();
    }

    public void setColumn_ldestinatario_ragsoc(String column_ldestinatario_ragsoc) {
        this.column_ldestinatario_ragsoc = new SimpleStringProperty(column_ldestinatario_ragsoc);
    }

    public String getColumn_ldestinatario_indirizzo() {
        return column_ldestinatario_indirizzo.get();
    }

    public void setColumn_ldestinatario_indirizzo(String column_ldestinatario_indirizzo) {
        this.column_ldestinatario_indirizzo = new SimpleStringProperty(column_ldestinatario_indirizzo);
    }

    public String getColumn_ldestinatario_cap() {
        return column_ldestinatario_cap.get();
    }

    public void setColumn_ldestinatario_cap(String column_ldestinatario_cap) {
        this.column_ldestinatario_cap = new SimpleStringProperty(column_ldestinatario_cap);
    }

    public String getColumn_ldestinatario_provincia() {
        return column_ldestinatario_provincia.get();
    }

    public void setColumn_ldestinatario_provincia(String column_ldestinatario_provincia) {
        this.column_ldestinatario_provincia = new SimpleStringProperty(column_ldestinatario_provincia);
    }

    public String getColumn_ldestinatario_comune() {
        return column_ldestinatario_comune.get();
    }

    public void setColumn_ldestinatario_comune(String column_ldestinatario_comune) {
        this.column_ldestinatario_comune = new SimpleStringProperty(column_ldestinatario_comune);
    }

    public String getColumn_ldestinatario_stato() {
        return column_ldestinatario_stato.get();
    }

    public void setColumn_ldestinatario_stato(String column_ldestinatario_stato) {
        this.column_ldestinatario_stato = new SimpleStringProperty(column_ldestinatario_stato);
    }

    public String getColumn_ldestinatario_tipo() {
        return column_ldestinatario_tipo.get();
    }

    public void setColumn_ldestinatario_tipo(String column_ldestinatario_tipo) {
        this.column_ldestinatario_tipo = new SimpleStringProperty(column_ldestinatario_tipo);
    }

    public String getColumn_ldestinatario_icqrfsogg() {
        return column_ldestinatario_icqrfsogg.get();
    }

    public void setColumn_ldestinatario_icqrfsogg(String column_ldestinatario_icqrfsogg) {
        this.column_ldestinatario_icqrfsogg = new SimpleStringProperty(column_ldestinatario_icqrfsogg);
    }

    public String getColumn_ldestinatario_flagdest() {
        return column_ldestinatario_flagdest.get();
    }

    public void setColumn_ldestinatario_flagdest(String column_ldestinatario_flagdest) {
        this.column_ldestinatario_flagdest = new SimpleStringProperty(column_ldestinatario_flagdest);
    }

    /**
     * The lspeditore block accessors start here, in the same suffix order.
     */
    public String getColumn_lspeditore_cuaa() {
        return column_lspeditore_cuaa.get();
    }

    public void setColumn_lspeditore_cuaa(String column_lspeditore_cuaa) {
        this.column_lspeditore_cuaa = new SimpleStringProperty(column_lspeditore_cuaa);
    }

    public String getColumn_lspeditore_tipopers() {
        return column_lspeditore_tipopers.get();
    }

    public void setColumn_lspeditore_tipopers(String column_lspeditore_tipopers) {
        this.column_lspeditore_tipopers = new SimpleStringProperty(column_lspeditore_tipopers);
    }

    public String getColumn_lspeditore_nome() {
        return column_lspeditore_nome.get();
    }

    public void setColumn_lspeditore_nome(String column_lspeditore_nome) {
        this.column_lspeditore_nome = new SimpleStringProperty(column_lspeditore_nome);
    }

    public String getColumn_lspeditore_cognome() {
        return column_lspeditore_cognome.get();
    }

    public void setColumn_lspeditore_cognome(String column_lspeditore_cognome) {
        this.column_lspeditore_cognome = new SimpleStringProperty(column_lspeditore_cognome);
    }

    public String getColumn_lspeditore_ragsoc() {
        return column_lspeditore_ragsoc.get();
    }

    public void setColumn_lspeditore_ragsoc(String column_lspeditore_ragsoc) {
        this.column_lspeditore_ragsoc = new SimpleStringProperty(column_lspeditore_ragsoc);
    }

    public String getColumn_lspeditore_indirizzo() {
        return column_lspeditore_indirizzo.get();
    }

    public void setColumn_lspeditore_indirizzo(String column_lspeditore_indirizzo) {
        this.column_lspeditore_indirizzo = new SimpleStringProperty(column_lspeditore_indirizzo);
    }

    public String getColumn_lspeditore_cap() {
        return column_lspeditore_cap.get();
    }

    public void setColumn_lspeditore_cap(String column_lspeditore_cap) {
        this.column_lspeditore_cap = new SimpleStringProperty(column_lspeditore_cap);
    }

    public String getColumn_lspeditore_provincia() {
        return column_lspeditore_provincia.get();
    }

    public void setColumn_lspeditore_provincia(String column_lspeditore_provincia) {
        this.column_lspeditore_provincia = new SimpleStringProperty(column_lspeditore_provincia);
    }

    public String getColumn_lspeditore_comune() {
        return column_lspeditore_comune.get();
    }

    public void setColumn_lspeditore_comune(String column_lspeditore_comune) {
        this.column_lspeditore_comune = new SimpleStringProperty(column_lspeditore_comune);
    }

    public String getColumn_lspeditore_stato() {
        return column_lspeditore_stato.get();
    }

    public void setColumn_lspeditore_stato(String column_lspeditore_stato) {
        this.column_lspeditore_stato = new SimpleStringProperty(column_lspeditore_stato);
    }

    public String getColumn_lspeditore_tipo() {
        return column_lspeditore_tipo.get();
    }

    public void setColumn_lspeditore_tipo(String column_lspeditore_tipo) {
        this.column_lspeditore_tipo = new SimpleStringProperty(column_lspeditore_tipo);
    }

    public String getColumn_lspeditore_icqrfsogg() {
        return column_lspeditore_icqrfsogg.get();
    }

    public void setColumn_lspeditore_icqrfsogg(String column_lspeditore_icqrfsogg) {
        this.column_lspeditore_icqrfsogg = new SimpleStringProperty(column_lspeditore_icqrfsogg);
    }

    public String getColumn_lspeditore_flagdest() {
        return column_lspeditore_flagdest.get();
    }

    public void setColumn_lspeditore_flagdest(String column_lspeditore_flagdest) {
        this.column_lspeditore_flagdest = new SimpleStringProperty(column_lspeditore_flagdest);
    }

    /**
     * The venditore block accessors start here, in the same suffix order.
     */
    public String getColumn_venditore_cuaa() {
        return column_venditore_cuaa.get();
    }

    public void setColumn_venditore_cuaa(String column_venditore_cuaa) {
        this.column_venditore_cuaa = new SimpleStringProperty(column_venditore_cuaa);
    }

    public String getColumn_venditore_tipopers() {
        return column_venditore_tipopers.get();
    }

    public void setColumn_venditore_tipopers(String column_venditore_tipopers) {
        this.column_venditore_tipopers = new SimpleStringProperty(column_venditore_tipopers);
    }

    public String getColumn_venditore_nome() {
        return column_venditore_nome.get();
    }

    public void setColumn_venditore_nome(String column_venditore_nome) {
        this.column_venditore_nome = new SimpleStringProperty(column_venditore_nome);
    }

    public String getColumn_venditore_cognome() {
        return column_venditore_cognome.get();
    }

    public void setColumn_venditore_cognome(String column_venditore_cognome) {
        this.column_venditore_cognome = new SimpleStringProperty(column_venditore_cognome);
    }

    public String getColumn_venditore_ragsoc() {
        return column_venditore_ragsoc.get();
    }

    public void setColumn_venditore_ragsoc(String column_venditore_ragsoc) {
        this.column_venditore_ragsoc = new SimpleStringProperty(column_venditore_ragsoc);
    }

    public String getColumn_venditore_indirizzo() {
        return column_venditore_indirizzo.get();
    }

    public void setColumn_venditore_indirizzo(String column_venditore_indirizzo) {
        this.column_venditore_indirizzo = new SimpleStringProperty(column_venditore_indirizzo);
    }

    public String getColumn_venditore_cap() {
        return column_venditore_cap.get();
    }

    public void setColumn_venditore_cap(String column_venditore_cap) {
        this.column_venditore_cap = new SimpleStringProperty(column_venditore_cap);
    }

    public String getColumn_venditore_provincia() {
        return column_venditore_provincia.get();
    }

    public void setColumn_venditore_provincia(String column_venditore_provincia) {
        this.column_venditore_provincia = new SimpleStringProperty(column_venditore_provincia);
    }

    public String getColumn_venditore_comune() {
        return column_venditore_comune.get();
    }

    public void setColumn_venditore_comune(String column_venditore_comune) {
        this.column_venditore_comune = new SimpleStringProperty(column_venditore_comune);
    }

    public String getColumn_venditore_stato() {
        return column_venditore_stato.get();
    }

    public void setColumn_venditore_stato(String column_venditore_stato) {
        this.column_venditore_stato = new SimpleStringProperty(column_venditore_stato);
    }

    public String getColumn_venditore_tipo() {
        return column_venditore_tipo.get();
    }

    public void setColumn_venditore_tipo(String column_venditore_tipo) {
        this.column_venditore_tipo = new SimpleStringProperty(column_venditore_tipo);
    }

    public String getColumn_venditore_icqrfsogg() {
        return column_venditore_icqrfsogg.get();
    }

    public void setColumn_venditore_icqrfsogg(String column_venditore_icqrfsogg) {
        this.column_venditore_icqrfsogg = new SimpleStringProperty(column_venditore_icqrfsogg);
    }

    public String getColumn_venditore_flagdest() {
        return column_venditore_flagdest.get();
    }

    public void setColumn_venditore_flagdest(String column_venditore_flagdest) {
        this.column_venditore_flagdest = new SimpleStringProperty(column_venditore_flagdest);
    }

    /**
     * The acquirente block accessors start here, in the same suffix order.
     */
    public String getColumn_acquirente_cuaa() {
        return column_acquirente_cuaa.get();
    }

    public void setColumn_acquirente_cuaa(String column_acquirente_cuaa) {
        this.column_acquirente_cuaa = new SimpleStringProperty(column_acquirente_cuaa);
    }

    public String getColumn_acquirente_tipopers() {
        return column_acquirente_tipopers.get();
    }

    public void setColumn_acquirente_tipopers(String column_acquirente_tipopers) {
        this.column_acquirente_tipopers = new SimpleStringProperty(column_acquirente_tipopers);
    }

    public String getColumn_acquirente_nome() {
        return column_acquirente_nome.get();
    }

    public void setColumn_acquirente_nome(String column_acquirente_nome) {
        this.column_acquirente_nome = new SimpleStringProperty(column_acquirente_nome);
    }

    public String getColumn_acquirente_cognome() {
        return column_acquirente_cognome.get();
    }

    public void setColumn_acquirente_cognome(String column_acquirente_cognome) {
        this.column_acquirente_cognome = new SimpleStringProperty(column_acquirente_cognome);
    }

    public String getColumn_acquirente_ragsoc() {
        return column_acquirente_ragsoc.get();
    }

    public void setColumn_acquirente_ragsoc(String column_acquirente_ragsoc) {
        this.column_acquirente_ragsoc = new SimpleStringProperty(column_acquirente_ragsoc);
    }

    public String getColumn_acquirente_indirizzo() {
        return column_acquirente_indirizzo.get();
    }

    public void setColumn_acquirente_indirizzo(String column_acquirente_indirizzo) {
        this.column_acquirente_indirizzo = new SimpleStringProperty(column_acquirente_indirizzo);
    }

    public String getColumn_acquirente_cap() {
        return column_acquirente_cap.get();
    }

    public void setColumn_acquirente_cap(String column_acquirente_cap) {
        this.column_acquirente_cap = new SimpleStringProperty(column_acquirente_cap);
    }

    public String getColumn_acquirente_provincia() {
        return column_acquirente_provincia.get();
    }

    public void setColumn_acquirente_provincia(String column_acquirente_provincia) {
        this.column_acquirente_provincia = new SimpleStringProperty(column_acquirente_provincia);
    }

    public String getColumn_acquirente_comune() {
        return column_acquirente_comune.get();
    }

    public void setColumn_acquirente_comune(String column_acquirente_comune) {
        this.column_acquirente_comune = new SimpleStringProperty(column_acquirente_comune);
    }

    public String getColumn_acquirente_stato() {
        return column_acquirente_stato.get();
    }

    public void setColumn_acquirente_stato(String column_acquirente_stato) {
        this.column_acquirente_stato = new SimpleStringProperty(column_acquirente_stato);
    }

    public String getColumn_acquirente_tipo() {
        return column_acquirente_tipo.get();
    }

    public void setColumn_acquirente_tipo(String column_acquirente_tipo) {
        this.column_acquirente_tipo = new SimpleStringProperty(column_acquirente_tipo);
    }

    public String getColumn_acquirente_icqrfsogg() {
        return column_acquirente_icqrfsogg.get();
    }

    public void setColumn_acquirente_icqrfsogg(String column_acquirente_icqrfsogg) {
        this.column_acquirente_icqrfsogg = new SimpleStringProperty(column_acquirente_icqrfsogg);
    }

    public String getColumn_acquirente_flagdest() {
        return column_acquirente_flagdest.get();
    }

    public void setColumn_acquirente_flagdest(String column_acquirente_flagdest) {
        this.column_acquirente_flagdest = new SimpleStringProperty(column_acquirente_flagdest);
    }

    /**
     * The trasportatore block accessors start here, in the same suffix order.
     */
    public String getColumn_trasportatore_cuaa() {
        return column_trasportatore_cuaa.get();
    }

    public void setColumn_trasportatore_cuaa(String column_trasportatore_cuaa) {
        this.column_trasportatore_cuaa = new SimpleStringProperty(column_trasportatore_cuaa);
    }

    public String getColumn_trasportatore_tipopers() {
        return column_trasportatore_tipopers.get();
    }

    public void setColumn_trasportatore_tipopers(String column_trasportatore_tipopers) {
        this.column_trasportatore_tipopers = new SimpleStringProperty(column_trasportatore_tipopers);
    }

    public String getColumn_trasportatore_nome() {
        return column_trasportatore_nome.get();
    }

    public void setColumn_trasportatore_nome(String column_trasportatore_nome) {
        this.column_trasportatore_nome = new SimpleStringProperty(column_trasportatore_nome);
    }

    public String getColumn_trasportatore_cognome() {
        return column_trasportatore_cognome.get();
    }

    public void setColumn_trasportatore_cognome(String column_trasportatore_cognome) {
        this.column_trasportatore_cognome = new SimpleStringProperty(column_trasportatore_cognome);
    }

    public String getColumn_trasportatore_ragsoc() {
        return column_trasportatore_ragsoc.get();
    }

    public void setColumn_trasportatore_ragsoc(String column_trasportatore_ragsoc) {
        this.column_trasportatore_ragsoc = new SimpleStringProperty(column_trasportatore_ragsoc);
    }

    public String getColumn_trasportatore_indirizzo() {
        return column_trasportatore_indirizzo.get();
    }

    public void setColumn_trasportatore_indirizzo(String column_trasportatore_indirizzo) {
        this.column_trasportatore_indirizzo = new SimpleStringProperty(column_trasportatore_indirizzo);
    }

    public String getColumn_trasportatore_cap() {
        return column_trasportatore_cap.get();
    }

    public void setColumn_trasportatore_cap(String column_trasportatore_cap) {
        this.column_trasportatore_cap = new SimpleStringProperty(column_trasportatore_cap);
    }

    public String getColumn_trasportatore_provincia() {
        return column_trasportatore_provincia.get();
    }

    public void setColumn_trasportatore_provincia(String column_trasportatore_provincia) {
        this.column_trasportatore_provincia = new SimpleStringProperty(column_trasportatore_provincia);
    }

    public String getColumn_trasportatore_comune() {
        return column_trasportatore_comune.get();
    }

    public void setColumn_trasportatore_comune(String column_trasportatore_comune) {
        this.column_trasportatore_comune = new SimpleStringProperty(column_trasportatore_comune);
    }

    public String getColumn_trasportatore_stato() {
        return column_trasportatore_stato.get();
    }

    public void setColumn_trasportatore_stato(String column_trasportatore_stato) {
        this.column_trasportatore_stato = new SimpleStringProperty(column_trasportatore_stato);
    }

    public String getColumn_trasportatore_tipo() {
        return column_trasportatore_tipo.get();
    }

    public void setColumn_trasportatore_tipo(String column_trasportatore_tipo) {
        this.column_trasportatore_tipo = new SimpleStringProperty(column_trasportatore_tipo);
    }

    public String getColumn_trasportatore_icqrfsogg() {
        return column_trasportatore_icqrfsogg.get();
    }

    public void setColumn_trasportatore_icqrfsogg(String column_trasportatore_icqrfsogg) {
        this.column_trasportatore_icqrfsogg = new SimpleStringProperty(column_trasportatore_icqrfsogg);
    }

    public String getColumn_trasportatore_flagdest() {
        return column_trasportatore_flagdest.get();
    }

    public void setColumn_trasportatore_flagdest(String column_trasportatore_flagdest) {
        this.column_trasportatore_flagdest = new SimpleStringProperty(column_trasportatore_flagdest);
    }

    /**
     * Base-field accessors for five of the blocks are grouped here. The destinatario base field
     * has its own pair further down, beside column_destinatariodescr.
     */
    public String getColumn_ldestinatario() {
        return column_ldestinatario.get();
    }

    public void setColumn_ldestinatario(String column_ldestinatario) {
        this.column_ldestinatario = new SimpleStringProperty(column_ldestinatario);
    }

    public String getColumn_lspeditore() {
        return column_lspeditore.get();
    }

    public void setColumn_lspeditore(String column_lspeditore) {
        this.column_lspeditore = new SimpleStringProperty(column_lspeditore);
    }

    public String getColumn_venditore() {
        return column_venditore.get();
    }

    public void setColumn_venditore(String column_venditore) {
        this.column_venditore = new SimpleStringProperty(column_venditore);
    }

    public String getColumn_acquirente() {
        return column_acquirente.get();
    }

    public void setColumn_acquirente(String column_acquirente) {
        this.column_acquirente = new SimpleStringProperty(column_acquirente);
    }

    public String getColumn_trasportatore() {
        return column_trasportatore.get();
    }

    public void setColumn_trasportatore(String column_trasportatore) {
        this.column_trasportatore = new SimpleStringProperty(column_trasportatore);
    }



    /**
     * Boxes the stored int into Integer, so the result is never null; an instance built with
     * column_id 42 returns Integer 42.
     */
    public Integer getColumn_id() {
        return column_id.get();
    }

    /**
     * The argument is unboxed when the new property is built, so setColumn_id(null) throws
     * NullPointerException and the previous property stays in place.
     */
    public void setColumn_id(Integer column_id) {
        this.column_id = new SimpleIntegerProperty(column_id);
    }

    /**
     * Boxes the primitive value into Boolean, so the result is always TRUE or FALSE and never
     * null.
     */
    public Boolean getColumn_inviosian() {
        return column_inviosian.get();
    }

    /**
     * Unboxes the argument, so a null throws NullPointerException instead of clearing the flag.
     */
    public void setColumn_inviosian(Boolean column_inviosian) {
        this.column_inviosian = new SimpleBooleanProperty(column_inviosian);
    }

    public String getColumn_tipooper() {
        return column_tipooper.get();
    }

    public void setColumn_tipooper(String column_tipooper) {
        this.column_tipooper = new SimpleStringProperty(column_tipooper);
    }

    /**
     * Returns the stored text; no date parsing happens in this class.
     */
    public String getColumn_dataoper() {
        return column_dataoper.get();
    }

    public void setColumn_dataoper(String column_dataoper) {
        this.column_dataoper = new SimpleStringProperty(column_dataoper);
    }

    public String getColumn_destinatario() {
        return column_destinatario.get();
    }

    public void setColumn_destinatario(String column_destinatario) {
        this.column_destinatario = new SimpleStringProperty(column_destinatario);
    }
    /**
     * Returns column_destinatariodescr, which is held apart from column_destinatario.
     */
    public String getColumn_destinatariodescr() {
        return column_destinatariodescr.get();
    }

    /**
     * Despite the parameter's name, this stores the argument only in column_destinatariodescr;
     * column_destinatario keeps its current property and value.
     */
    public void setColumn_destinatariodescr(String column_destinatario) {
        this.column_destinatariodescr = new SimpleStringProperty(column_destinatario);
    }



    /**
     * The reale accessors start here; each reads its own property, never the test counterpart.
     */
    public String getColumn_numeromvvreale() {
        return column_numeromvvreale.get();
    }

    /**
     * Replaces only the reale number; getColumn_numeromvvtest keeps returning the test value.
     */
    public void setColumn_numeromvvreale
            (String column_numeromvv) {
        this.column_numeromvvreale = new SimpleStringProperty(column_numeromvv);
    }

    public String getColumn_statooperreale() {
        return column_statooperreale.get();
    }

    /**
     * Writes column_statooperreale only. In the constructor this value arrives after
     * column_codiceesitoreale, the reverse of the test pair's order.
     */
    public void setColumn_statooperreale
            (String column_statooper) {
        this.column_statooperreale = new SimpleStringProperty(column_statooper);
    }

    public String getColumn_codiceesitoreale() {
        return column_codiceesitoreale.get();
    }

    /**
     * Writes column_codiceesitoreale only; the test code field is set through
     * setColumn_codiceesitotest.
     */
    public void setColumn_codiceesitoreale
            (String column_codiceesito) {
        this.column_codiceesitoreale = new SimpleStringProperty(column_codiceesito);
    }

    public String getColumn_messaggioreale() {
        return column_messaggioreale.get();
    }

    /**
     * Replaces the reale message property; the test message property is untouched.
     */
    public void setColumn_messaggioreale(String column_messaggio) {
        this.column_messaggioreale = new SimpleStringProperty(column_messaggio);
    }

    /**
     * The test accessors start here and mirror the reale ones field for field.
     */
    public String getColumn_numeromvvtest() {
        return column_numeromvvtest.get();
    }

    /**
     * Writes column_numeromvvtest only; for example, setting "A" here leaves
     * getColumn_numeromvvreale returning its earlier value.
     */
    public void setColumn_numeromvvtest
            (String column_numeromvv) {
        this.column_numeromvvtest = new SimpleStringProperty(column_numeromvv);
    }

    public String getColumn_statoopertest() {
        return column_statoopertest.get();
    }

    /**
     * Writes column_statoopertest only, independent of column_statooperreale.
     */
    public void setColumn_statoopertest
            (String column_statooper) {
        this.column_statoopertest = new SimpleStringProperty(column_statooper);
    }

    public String getColumn_codiceesitotest() {
        return column_codiceesitotest.get();
    }

    /**
     * Writes column_codiceesitotest only; the reale code field is set by
     * setColumn_codiceesitoreale.
     */
    public void setColumn_codiceesitotest
            (String column_codiceesito) {
        this.column_codiceesitotest = new SimpleStringProperty(column_codiceesito);
    }

    public String getColumn_messaggiotest() {
        return column_messaggiotest.get();
    }

    /**
     * Replaces the test message property; the last setter in the class, following the same
     * replace-the-object pattern as the rest.
     */
    public void setColumn_messaggiotest(String column_messaggio) {
        this.column_messaggiotest = new SimpleStringProperty(column_messaggio);
    }


}

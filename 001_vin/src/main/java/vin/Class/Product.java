package vin.Class;

/**
 * One row of the category matrix (doc/Matrice.csv, fields split on ";"): the SIAN product category
 * code in the second field and, from the third field on, one flag per product detail telling
 * whether a product of that category carries it. A flag is set when its field is not blank.
 * The flag fields follow the order of the is* methods below, the order of the heading line of
 * the matrix that ships in doc/ (its two heading lines are skipped).
 */
public class Product {

    /**
     * Every flag is final and is set once from the matrix row.
     */
    private final boolean stato_fisico;
    private final boolean annata;
    private final boolean classificazione;
    private final boolean atto_certificato;
    private final boolean codice_dop_igp;
    private final boolean colore;
    private final boolean biologico;
    private final boolean ebacchus;
    private final boolean origine_uve;
    private final boolean provenienza;
    private final boolean zona_viticola;
    private final boolean altre_varieta;
    private final boolean sottozona;
    private final boolean vigna;
    private final boolean massa;
    private final boolean perc_annata;
    private final boolean volume;
    private final boolean partita;
    private final boolean menzione;
    private final boolean pratiche_enologiche;
    private final boolean paese;
    private final boolean varieta;

    /**
     * fields needs at least 24 entries (0 to 23), or this throws ArrayIndexOutOfBoundsException.
     * String.split drops trailing empty fields unless it is given a negative limit, so a row that
     * ends in blank flags can come out too short.
     */
    public Product(String[] fields) {
        // Flags start at index 2. Index 0 is not read, and the category code at index 1 is not
        // kept here; the order must follow the matrix heading.
        stato_fisico = flag(fields, 2);
        annata = flag(fields, 3);
        classificazione = flag(fields, 4);
        atto_certificato = flag(fields, 5);
        codice_dop_igp = flag(fields, 6);
        colore = flag(fields, 7);
        biologico = flag(fields, 8);
        ebacchus = flag(fields, 9);
        origine_uve = flag(fields, 10);
        provenienza = flag(fields, 11);
        zona_viticola = flag(fields, 12);
        altre_varieta = flag(fields, 13);
        sottozona = flag(fields, 14);
        vigna = flag(fields, 15);
        massa = flag(fields, 16);
        perc_annata = flag(fields, 17);
        volume = flag(fields, 18);
        partita = flag(fields, 19);
        menzione = flag(fields, 20);
        pratiche_enologiche = flag(fields, 21);
        paese = flag(fields, 22);
        varieta = flag(fields, 23);
    }

    private static boolean flag(String[] fields, int i) {
        // Any non-blank text sets the flag, so "X", "1" and even "0" all give true. A null field
        // throws NullPointerException.
        return !fields[i].trim().isEmpty();
    }

    public boolean isStato_fisico() {
        return stato_fisico;
    }

    public boolean isAnnata() {
        return annata;
    }

    public boolean isClassificazione() {
        return classificazione;
    }

    public boolean isAtto_certificato() {
        return atto_certificato;
    }

    public boolean isCodice_dop_igp() {
        return codice_dop_igp;
    }

    public boolean isColore() {
        return colore;
    }

    public boolean isBiologico() {
        return biologico;
    }

    public boolean isEbacchus() {
        return ebacchus;
    }

    public boolean isOrigine_uve() {
        return origine_uve;
    }

    public boolean isProvenienza() {
        return provenienza;
    }

    public boolean isZona_viticola() {
        return zona_viticola;
    }

    public boolean isAltre_varieta() {
        return altre_varieta;
    }

    public boolean isSottozona() {
        return sottozona;
    }

    public boolean isVigna() {
        return vigna;
    }

    public boolean isMassa() {
        return massa;
    }

    public boolean isPerc_annata() {
        return perc_annata;
    }

    public boolean isVolume() {
        return volume;
    }

    public boolean isPartita() {
        return partita;
    }

    public boolean isMenzione() {
        return menzione;
    }

    public boolean isPratiche_enologiche() {
        return pratiche_enologiche;
    }

    public boolean isPaese() {
        return paese;
    }

    public boolean isVarieta() {
        return varieta;
    }
}

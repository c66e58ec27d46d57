-- Stand-in for the SIAN registry web service (and the EMCS excise service) behind the WBS server:
-- its own tables, read and written by stubs/src/main/java/sk1srv/Sian.java and Excise.java.
-- Shipped empty: the sends fill the first three; tests insert the stock and excise ids they need.
-- test = 1 for a TEST twin (the registry's test environment), 0 for REALE: the two never mix.

-- one row per send: the command (without TEST), the register it came from and what it carried
CREATE TABLE IF NOT EXISTS sian_trasmissioni (
  id INT AUTO_INCREMENT PRIMARY KEY,
  test INT NOT NULL DEFAULT 0,
  comando VARCHAR(60) NOT NULL,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  tipo_operazione VARCHAR(10) NOT NULL DEFAULT '',
  richiesta MEDIUMTEXT,
  data_invio DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- the items of a send: subjects SOGG, carriers TRAS, vessels VASI, vineyards VIGNE (by codice) and
-- register operations OPER (num_oper, data_oper, cod_oper); annulla = 1 for a cancellation
CREATE TABLE IF NOT EXISTS sian_elementi (
  id INT AUTO_INCREMENT PRIMARY KEY,
  id_trasmissione INT NOT NULL,
  tipo VARCHAR(10) NOT NULL,
  annulla INT NOT NULL DEFAULT 0,
  codice VARCHAR(100) NOT NULL DEFAULT '',
  num_oper INT,
  data_oper DATE,
  cod_oper VARCHAR(20),
  cod_committente VARCHAR(50),
  dati MEDIUMTEXT
);

-- e-MVV sent (numbered per year), with the consignee's answer and the products as sent
CREATE TABLE IF NOT EXISTS sian_mvv (
  numero_mvv VARCHAR(30) NOT NULL PRIMARY KEY,
  id_trasmissione INT NOT NULL,
  anno INT NOT NULL,
  progressivo INT NOT NULL,
  marca_temporale DATETIME NOT NULL,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  cuaa_sped VARCHAR(20) NOT NULL DEFAULT '',
  icqrf_dest VARCHAR(50) NOT NULL DEFAULT '',
  causale VARCHAR(10) NOT NULL DEFAULT '',
  stato_val VARCHAR(5) NOT NULL DEFAULT '',
  data_val DATE,
  note_val VARCHAR(1000),
  annullato INT NOT NULL DEFAULT 0,
  dati MEDIUMTEXT,
  prodotti MEDIUMTEXT
);

-- stock held on SIAN per product at a date (VisGiacSiRPV, the SIAN side of the comparisons);
-- codice = the operator's own product code (SIAN's codice secondario, the WBS product code);
-- multi-valued fields joined with '|' as in gen_tipo_vino_ana
CREATE TABLE IF NOT EXISTS sian_giacenze (
  id INT AUTO_INCREMENT PRIMARY KEY,
  test INT NOT NULL DEFAULT 0,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  committente VARCHAR(50) NOT NULL DEFAULT '',
  data_giacenza DATE NOT NULL,
  cod_primario VARCHAR(50) NOT NULL DEFAULT '',
  codice VARCHAR(50) NOT NULL DEFAULT '',
  um VARCHAR(10) NOT NULL DEFAULT '',
  qta DOUBLE NOT NULL DEFAULT 0,
  sian_cat_prodotto VARCHAR(10) NOT NULL DEFAULT '',
  sian_cod_stato_fisico VARCHAR(10) NOT NULL DEFAULT '',
  sian_annata VARCHAR(10) NOT NULL DEFAULT '',
  sian_classificazione VARCHAR(10) NOT NULL DEFAULT '',
  sian_atto_certificato VARCHAR(10) NOT NULL DEFAULT '',
  sian_codice_dop_igp VARCHAR(20) NOT NULL DEFAULT '',
  sian_colore VARCHAR(10) NOT NULL DEFAULT '',
  sian_biologico VARCHAR(10) NOT NULL DEFAULT '',
  sian_cod_ebac VARCHAR(20) NOT NULL DEFAULT '',
  sian_origine_uve VARCHAR(10) NOT NULL DEFAULT '',
  sian_paese VARCHAR(10) NOT NULL DEFAULT '',
  sian_paese_provenienza VARCHAR(255) NOT NULL DEFAULT '',
  sian_cod_zona_viticola VARCHAR(10) NOT NULL DEFAULT '',
  sian_varieta VARCHAR(255) NOT NULL DEFAULT '',
  sian_perc_varieta VARCHAR(255) NOT NULL DEFAULT '',
  sian_altre_varieta VARCHAR(10) NOT NULL DEFAULT '',
  sian_cod_sottozona VARCHAR(20) NOT NULL DEFAULT '',
  sian_cod_vigna VARCHAR(20) NOT NULL DEFAULT '',
  sian_menzioni VARCHAR(255) NOT NULL DEFAULT '',
  sian_pratiche_eno VARCHAR(255) NOT NULL DEFAULT '',
  sian_annata_percentuale VARCHAR(10) NOT NULL DEFAULT '',
  sian_cod_partita_gg_inv VARCHAR(50) NOT NULL DEFAULT '',
  sian_massa_volumica VARCHAR(20) NOT NULL DEFAULT '',
  sian_numcertdop VARCHAR(50) NOT NULL DEFAULT '',
  sian_datacertdop VARCHAR(10) NOT NULL DEFAULT ''
);

-- the stock totals SIAN holds for the yearly stock declaration (GiacDichiarazioniSiRPV)
CREATE TABLE IF NOT EXISTS sian_giac_dichiarazioni (
  test INT NOT NULL DEFAULT 0,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  anno INT NOT NULL,
  vinotavolarosso DOUBLE NOT NULL DEFAULT 0,
  vinotavolabianco DOUBLE NOT NULL DEFAULT 0,
  vinovarietalerosso DOUBLE NOT NULL DEFAULT 0,
  vinovarietalebianco DOUBLE NOT NULL DEFAULT 0,
  vinoigprosso DOUBLE NOT NULL DEFAULT 0,
  vinoigpbianco DOUBLE NOT NULL DEFAULT 0,
  vinodoprosso DOUBLE NOT NULL DEFAULT 0,
  vinodopbianco DOUBLE NOT NULL DEFAULT 0,
  altrimostirosso DOUBLE NOT NULL DEFAULT 0,
  altrimostibianco DOUBLE NOT NULL DEFAULT 0,
  mostoconrettotale DOUBLE NOT NULL DEFAULT 0,
  mostoconctotale DOUBLE NOT NULL DEFAULT 0
);

-- excise ids known to the excise service (SeedVerification): one row per product category an
-- excise id is authorised for
CREATE TABLE IF NOT EXISTS sian_accise (
  codice_accisa VARCHAR(20) NOT NULL,
  authorization_role VARCHAR(100) NOT NULL DEFAULT '',
  category_code VARCHAR(10) NOT NULL DEFAULT '',
  description VARCHAR(255) NOT NULL DEFAULT '',
  error_reason VARCHAR(255) NOT NULL DEFAULT '',
  direct_delivery_status VARCHAR(50) NOT NULL DEFAULT '',
  excise VARCHAR(50) NOT NULL DEFAULT '',
  measurement_unit VARCHAR(10) NOT NULL DEFAULT '',
  operation_type_code VARCHAR(10) NOT NULL DEFAULT '',
  reuse VARCHAR(10) NOT NULL DEFAULT '',
  amount VARCHAR(20) NOT NULL DEFAULT '',
  sotto_categoria VARCHAR(50) NOT NULL DEFAULT ''
);

-- the SIAN stock of a register as last downloaded by DownloadVisGiaProdSiRVPV (read by the report
-- movimenti_catalogo_sian of StampaMovimentiCatalogoSIAN)
CREATE TABLE IF NOT EXISTS catalogo_prodotti_sian (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  committente VARCHAR(50) NOT NULL DEFAULT '',
  codice VARCHAR(50) NOT NULL DEFAULT '',
  qta DOUBLE NOT NULL DEFAULT 0,
  sian_cat_prodotto VARCHAR(10) NOT NULL DEFAULT '',
  sian_cod_stato_fisico VARCHAR(10) NOT NULL DEFAULT '',
  sian_annata VARCHAR(10) NOT NULL DEFAULT '',
  sian_classificazione VARCHAR(10) NOT NULL DEFAULT '',
  sian_atto_certificato VARCHAR(10) NOT NULL DEFAULT '',
  sian_codice_dop_igp VARCHAR(20) NOT NULL DEFAULT '',
  sian_colore VARCHAR(10) NOT NULL DEFAULT '',
  sian_biologico VARCHAR(10) NOT NULL DEFAULT '',
  sian_cod_ebac VARCHAR(20) NOT NULL DEFAULT '',
  sian_origine_uve VARCHAR(10) NOT NULL DEFAULT '',
  sian_paese VARCHAR(10) NOT NULL DEFAULT '',
  sian_paese_provenienza VARCHAR(255) NOT NULL DEFAULT '',
  sian_cod_zona_viticola VARCHAR(10) NOT NULL DEFAULT '',
  sian_varieta VARCHAR(255) NOT NULL DEFAULT '',
  sian_perc_varieta VARCHAR(255) NOT NULL DEFAULT '',
  sian_altre_varieta VARCHAR(10) NOT NULL DEFAULT '',
  sian_cod_sottozona VARCHAR(20) NOT NULL DEFAULT '',
  sian_cod_vigna VARCHAR(20) NOT NULL DEFAULT '',
  sian_menzioni VARCHAR(255) NOT NULL DEFAULT '',
  sian_pratiche_eno VARCHAR(255) NOT NULL DEFAULT '',
  sian_massa_volumica VARCHAR(20) NOT NULL DEFAULT '',
  sian_annata_percentuale VARCHAR(10) NOT NULL DEFAULT '',
  sian_cod_partita_gg_inv VARCHAR(50) NOT NULL DEFAULT '',
  sian_numcertdop VARCHAR(50) NOT NULL DEFAULT '',
  sian_datacertdop VARCHAR(10) NOT NULL DEFAULT ''
);

-- the WBS stock closings asked with chiudiGiacenzeWBS: per product, the register stock at adata
CREATE TABLE IF NOT EXISTS sian_chiusure_wbs (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  utente VARCHAR(50) NOT NULL DEFAULT '',
  dadata DATE,
  adata DATE,
  cod_committente VARCHAR(50) NOT NULL DEFAULT '',
  codice VARCHAR(50) NOT NULL DEFAULT '',
  qta DOUBLE NOT NULL DEFAULT 0,
  data_chiusura DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- Conferimenti (members' grape deliveries, navigator button CONFERIMENTI): the deliveries, the
-- members with their vineyard parcels, the delivery targets and the code lists of the screens
-- ConfConferimenti and TABELLE (Socio, Obbiettivi, ViniAttiA); only the columns those screens use.
-- Columns typed as the client reads them (getDouble -> DOUBLE, getInt -> INT, getString -> VARCHAR
-- or DATE). The settlement, prints and share-register tables are in 61_conferimenti_liquidazioni.sql.

-- one row per delivery (a weighing); c1..c10/s and saldo/val/acc are the settlement's flags and sums
CREATE TABLE IF NOT EXISTS f_movimenti (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  data_oper DATE,
  ora_oper TIME,
  conferente VARCHAR(50),
  prodotto VARCHAR(50),
  qta_lordo DOUBLE,
  qta_netto DOUBLE,
  tara DOUBLE,
  note VARCHAR(1000),
  nr_scelta VARCHAR(50),
  grado_babo DOUBLE,
  qta_maxkg DOUBLE,
  superokg DOUBLE,
  qta_giaconf DOUBLE,
  supero DOUBLE,
  vigneto VARCHAR(50),
  tipo_raccolta VARCHAR(100),
  stato_uva VARCHAR(100),
  numeratore INT,
  serie VARCHAR(10),
  cod_varieta VARCHAR(20),
  percpiu DOUBLE,
  percmeno DOUBLE,
  massa_volumica DOUBLE,
  at DOUBLE,
  ph DOUBLE,
  grado_min DOUBLE,
  qta_totale DOUBLE,
  obbiettivo VARCHAR(50),
  obbiettivoliqui VARCHAR(50),
  riobbiettivo VARCHAR(50),
  classificazione VARCHAR(20),
  attaa VARCHAR(50),
  montegradi DOUBLE,
  numdocgiust VARCHAR(50),
  datadocgiust DATE,
  prezzo DOUBLE,
  numero_pesata VARCHAR(50),
  val1 DOUBLE, val2 DOUBLE, val3 DOUBLE, val4 DOUBLE, val5 DOUBLE,
  val6 DOUBLE, val7 DOUBLE, val8 DOUBLE, val9 DOUBLE, val10 DOUBLE,
  acc1 DOUBLE, acc2 DOUBLE, acc3 DOUBLE, acc4 DOUBLE, acc5 DOUBLE,
  acc6 DOUBLE, acc7 DOUBLE, acc8 DOUBLE, acc9 DOUBLE, acc10 DOUBLE,
  c1 VARCHAR(10), c2 VARCHAR(10), c3 VARCHAR(10), c4 VARCHAR(10), c5 VARCHAR(10),
  c6 VARCHAR(10), c7 VARCHAR(10), c8 VARCHAR(10), c9 VARCHAR(10), c10 VARCHAR(10),
  saldo DOUBLE,
  vals DOUBLE,
  s VARCHAR(10),
  data_reg DATE,
  data_doc DATE,
  serie_d VARCHAR(10),
  numero_d VARCHAR(20),
  pagamento VARCHAR(20)
);

-- the delivery numbers per year and serie (tipo 'CONF')
CREATE TABLE IF NOT EXISTS numeratori (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  tipo VARCHAR(10) NOT NULL DEFAULT '',
  anno VARCHAR(4) NOT NULL DEFAULT '',
  serie VARCHAR(10) NOT NULL DEFAULT '',
  numeratore INT
);

-- members (cod_forn = gen_ana_clifor.codice) with their F1/F2 form data
CREATE TABLE IF NOT EXISTS f_ana_fornitore (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  cod_forn VARCHAR(50) NOT NULL DEFAULT '',
  tipo_allegato VARCHAR(10),
  tipo_fornitore_f1 VARCHAR(50),
  cod_fiscdest_f1 VARCHAR(20),
  piva_dest_f1 VARCHAR(20),
  cognomeragsoc_dest_f1 VARCHAR(255),
  nomedest_f1 VARCHAR(100),
  cognomerapr_f2 VARCHAR(100),
  nomerapr_f2 VARCHAR(100),
  codfiscrapr_f2 VARCHAR(20),
  mfrapr_f2 VARCHAR(5),
  comunenascitarapr_f2 VARCHAR(100),
  provincianascitarapr_f2 VARCHAR(10),
  datanascitarapr_f2 DATE,
  codfiscdest_f2 VARCHAR(20),
  pivadest_f2 VARCHAR(20),
  cognomeragsocdest_f2 VARCHAR(255),
  nomedest_f2 VARCHAR(100),
  mf VARCHAR(5),
  entrokm VARCHAR(10),
  autofattura VARCHAR(10),
  istat_comunenascita VARCHAR(20)
);

-- a member's vineyard parcels; a change dates the old row (data_mod) and adds a new one. The
-- screens delete only a member or a parcel: what hangs from it goes with it.
CREATE TABLE IF NOT EXISTS f_ana_catastale (
  id INT AUTO_INCREMENT PRIMARY KEY,
  id_forn INT NOT NULL,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  cod_vigna VARCHAR(50),
  comune VARCHAR(100),
  toponimo VARCHAR(255),
  sesto_su_fila DOUBLE,
  sesto_tra_fila DOUBLE,
  anno_impianto VARCHAR(10),
  areasigc DOUBLE,
  nrpiante DOUBLE,
  resaperettaro DOUBLE,
  data_mod DATE,
  FOREIGN KEY (id_forn) REFERENCES f_ana_fornitore (id) ON DELETE CASCADE
);

-- grape varieties planted on a parcel
CREATE TABLE IF NOT EXISTS f_ana_varieta (
  id INT AUTO_INCREMENT PRIMARY KEY,
  id_catastale INT NOT NULL,
  varieta VARCHAR(255),
  cod_varieta VARCHAR(20),
  superficie DOUBLE,
  nrpiante DOUBLE,
  supero DOUBLE,
  kgpianta DOUBLE,
  FOREIGN KEY (id_catastale) REFERENCES f_ana_catastale (id) ON DELETE CASCADE
);

-- delivery targets (obbiettivi); a change dates the old row (data_mod) and adds a new one
CREATE TABLE IF NOT EXISTS f_ana_obbiettivi (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  obbiettivo VARCHAR(50),
  colore VARCHAR(10),
  varieta VARCHAR(20),
  classificazione VARCHAR(20),
  grado_min DOUBLE,
  kg_ceppo DOUBLE,
  perc_piu DOUBLE,
  perc_meno DOUBLE,
  sup_perc DOUBLE,
  suppercdisc DOUBLE,
  prezzo DOUBLE,
  nr_ceppi DOUBLE,
  data_mod DATE
);

-- the targets of a parcel
CREATE TABLE IF NOT EXISTS f_obb_catastale (
  id INT AUTO_INCREMENT PRIMARY KEY,
  id_ana_cata INT NOT NULL,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  cod_obb VARCHAR(50),
  cod_vigna VARCHAR(50),
  classificazione VARCHAR(20),
  superficie DOUBLE,
  nr_ceppi DOUBLE,
  FOREIGN KEY (id_ana_cata) REFERENCES f_ana_catastale (id) ON DELETE CASCADE
);

-- wines "suitable for" (TABELLA VINI ATTI A), offered on a delivery by target
CREATE TABLE IF NOT EXISTS gen_t_vini_atti_a (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  descrizione VARCHAR(255) NOT NULL DEFAULT ''
);

-- grape conditions offered on a delivery (shipped empty)
CREATE TABLE IF NOT EXISTS f_qualita_uva (
  id INT AUTO_INCREMENT PRIMARY KEY,
  descrizione VARCHAR(255) NOT NULL DEFAULT ''
);

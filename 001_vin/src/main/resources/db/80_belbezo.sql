-- Excise (Belbezo) navigator, registries (the Anagrafiche menu): products with their
-- packaging and Mexal article, the e-AD subjects per company, excise rates per country, and the
-- excise code lists the registries and their pickers read (shipped empty). Typed as the client
-- reads them.

-- excise products per company / sub-company / excise code
CREATE TABLE IF NOT EXISTS gen_ana_belbezo_articoli (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  cod_accisa VARCHAR(50) NOT NULL DEFAULT '',
  codice VARCHAR(50) NOT NULL DEFAULT '',
  codice_mexal VARCHAR(50) NOT NULL DEFAULT '',
  descrizione VARCHAR(255) NOT NULL DEFAULT '',
  cpa VARCHAR(20) NOT NULL DEFAULT '',
  codice_nomenclatura VARCHAR(20) NOT NULL DEFAULT '',
  cadd VARCHAR(20) NOT NULL DEFAULT '',
  taric VARCHAR(20) NOT NULL DEFAULT '',
  aams VARCHAR(20) NOT NULL DEFAULT '',
  grado_alcolico DOUBLE NOT NULL DEFAULT 0,
  grado_plato DOUBLE NOT NULL DEFAULT 0,
  densita DOUBLE NOT NULL DEFAULT 0,
  peso_lordo DOUBLE NOT NULL DEFAULT 0,
  peso_netto DOUBLE NOT NULL DEFAULT 0,
  categoria_vino INT NOT NULL DEFAULT 0,
  zona_coltivazione VARCHAR(20) NOT NULL DEFAULT '',
  dimensioni_produttore VARCHAR(50) NOT NULL DEFAULT '',
  capacita DOUBLE NOT NULL DEFAULT 0,
  codice_prodotto VARCHAR(20),
  tipo_stoccaggio VARCHAR(10) NOT NULL DEFAULT '',
  flg_sfuso INT NOT NULL DEFAULT 0,
  descrizione_commerciale VARCHAR(255) NOT NULL DEFAULT '',
  lingua_descrcomm VARCHAR(10) NOT NULL DEFAULT '',
  marchio_prod VARCHAR(255) NOT NULL DEFAULT '',
  lingua_marchioprod VARCHAR(10) NOT NULL DEFAULT ''
);
-- packaging of a product (id_articolo = gen_ana_belbezo_articoli.id)
CREATE TABLE IF NOT EXISTS gen_ana_belbezo_articoli_imballaggi (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  cod_accisa VARCHAR(50) NOT NULL DEFAULT '',
  id_articolo INT NOT NULL,
  codice VARCHAR(20) NOT NULL DEFAULT '',
  descrizione VARCHAR(255) NOT NULL DEFAULT '',
  nr_imballaggi VARCHAR(20) NOT NULL DEFAULT ''
);
-- the Mexal article of a product (id_tipo_vino_ana = gen_ana_belbezo_articoli.id)
CREATE TABLE IF NOT EXISTS gen_ana_belbezo_articoli_mx (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  cod_accisa VARCHAR(50) NOT NULL DEFAULT '',
  id_tipo_vino_ana INT NOT NULL,
  codice VARCHAR(50) NOT NULL DEFAULT '',
  descrizione VARCHAR(255) NOT NULL DEFAULT '',
  iva VARCHAR(10) NOT NULL DEFAULT '',
  um VARCHAR(10) NOT NULL DEFAULT '',
  cod_alternativo VARCHAR(50) NOT NULL DEFAULT ''
);

-- e-AD subjects per company / sub-company: consignees, guarantors, places of delivery and
-- dispatch, consignors, carriers
CREATE TABLE IF NOT EXISTS gen_ana_belbezo_destinatario (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  codice VARCHAR(50) NOT NULL DEFAULT '',
  codice_mexal VARCHAR(50) NOT NULL DEFAULT '',
  denominazione VARCHAR(255) NOT NULL DEFAULT '',
  indirizzo VARCHAR(255) NOT NULL DEFAULT '',
  numero_civico VARCHAR(20) NOT NULL DEFAULT '',
  cap VARCHAR(20) NOT NULL DEFAULT '',
  citta VARCHAR(100) NOT NULL DEFAULT '',
  lingua_descr VARCHAR(10) NOT NULL DEFAULT '',
  codice_identificativo VARCHAR(50) NOT NULL DEFAULT '',
  eori VARCHAR(50) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS gen_ana_belbezo_garante (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  codice VARCHAR(50) NOT NULL DEFAULT '',
  codice_mexal VARCHAR(50) NOT NULL DEFAULT '',
  denominazione VARCHAR(255) NOT NULL DEFAULT '',
  indirizzo VARCHAR(255) NOT NULL DEFAULT '',
  numero_civico VARCHAR(20) NOT NULL DEFAULT '',
  cap VARCHAR(20) NOT NULL DEFAULT '',
  citta VARCHAR(100) NOT NULL DEFAULT '',
  lingua_descr VARCHAR(10) NOT NULL DEFAULT '',
  codice_identificativo VARCHAR(50) NOT NULL DEFAULT '',
  piva VARCHAR(20) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS gen_ana_belbezo_lconsegna (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  codice VARCHAR(50) NOT NULL DEFAULT '',
  codice_mexal VARCHAR(50) NOT NULL DEFAULT '',
  denominazione VARCHAR(255) NOT NULL DEFAULT '',
  indirizzo VARCHAR(255) NOT NULL DEFAULT '',
  numero_civico VARCHAR(20) NOT NULL DEFAULT '',
  cap VARCHAR(20) NOT NULL DEFAULT '',
  citta VARCHAR(100) NOT NULL DEFAULT '',
  lingua_descr VARCHAR(10) NOT NULL DEFAULT '',
  codice_identificativo VARCHAR(50) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS gen_ana_belbezo_lspedizione (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  codice VARCHAR(50) NOT NULL DEFAULT '',
  codice_mexal VARCHAR(50) NOT NULL DEFAULT '',
  denominazione VARCHAR(255) NOT NULL DEFAULT '',
  indirizzo VARCHAR(255) NOT NULL DEFAULT '',
  numero_civico VARCHAR(20) NOT NULL DEFAULT '',
  cap VARCHAR(20) NOT NULL DEFAULT '',
  citta VARCHAR(100) NOT NULL DEFAULT '',
  lingua_descr VARCHAR(10) NOT NULL DEFAULT '',
  codice_identificativo VARCHAR(50) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS gen_ana_belbezo_speditore (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  codice VARCHAR(50) NOT NULL DEFAULT '',
  codice_mexal VARCHAR(50) NOT NULL DEFAULT '',
  denominazione VARCHAR(255) NOT NULL DEFAULT '',
  indirizzo VARCHAR(255) NOT NULL DEFAULT '',
  numero_civico VARCHAR(20) NOT NULL DEFAULT '',
  cap VARCHAR(20) NOT NULL DEFAULT '',
  citta VARCHAR(100) NOT NULL DEFAULT '',
  lingua_descr VARCHAR(10) NOT NULL DEFAULT '',
  codice_identificativo VARCHAR(50) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS gen_ana_belbezo_trasportatore (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  codice VARCHAR(50) NOT NULL DEFAULT '',
  codice_mexal VARCHAR(50) NOT NULL DEFAULT '',
  denominazione VARCHAR(255) NOT NULL DEFAULT '',
  indirizzo VARCHAR(255) NOT NULL DEFAULT '',
  numero_civico VARCHAR(20) NOT NULL DEFAULT '',
  cap VARCHAR(20) NOT NULL DEFAULT '',
  citta VARCHAR(100) NOT NULL DEFAULT '',
  lingua_descr VARCHAR(10) NOT NULL DEFAULT '',
  piva VARCHAR(20) NOT NULL DEFAULT ''
);

-- excise rate per country (belbezo_t_a06), product category (belbezo_t_012) and alcohol range
CREATE TABLE IF NOT EXISTS belbezo_t_accisanazione (
  id INT AUTO_INCREMENT PRIMARY KEY,
  nazione VARCHAR(10) NOT NULL DEFAULT '',
  cpa VARCHAR(20) NOT NULL DEFAULT '',
  grado_min DOUBLE NOT NULL DEFAULT 0,
  grado_max DOUBLE NOT NULL DEFAULT 0,
  aliquota DOUBLE NOT NULL DEFAULT 0
);

-- excise code lists, shipped empty: languages, wine categories, wine-growing zones, packaging
-- types, storage types, countries, error codes of the excise system and formal errors
CREATE TABLE IF NOT EXISTS belbezo_t_001 (codice VARCHAR(20) NOT NULL, descrizione VARCHAR(255) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS belbezo_t_018 (codice VARCHAR(20) NOT NULL, descrizione VARCHAR(255) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS belbezo_t_019 (codice VARCHAR(20) NOT NULL, codice_std VARCHAR(20) NOT NULL DEFAULT '', descrizione VARCHAR(255) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS belbezo_t_010 (codice VARCHAR(20) NOT NULL, descrizione_italiana VARCHAR(255) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS belbezo_t_a16 (codice VARCHAR(20) NOT NULL, descrizione VARCHAR(255) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS belbezo_t_a06 (codice VARCHAR(20) NOT NULL, descrizione VARCHAR(255) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS belbezo_t_a28 (codice VARCHAR(20) NOT NULL, descrizione VARCHAR(500) NOT NULL DEFAULT '', tipo VARCHAR(50) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS belbezo_t_erroriformali (codice VARCHAR(20) NOT NULL, descrizione VARCHAR(500) NOT NULL DEFAULT '');
-- product categories (CPA) with unit (belbezo_t_013), and their product codes (belbezo_t_a20,
-- belbezo_t_a13) with the additional codes (..cadd) the CPA picker lists
CREATE TABLE IF NOT EXISTS belbezo_t_012 (
  cpa VARCHAR(20) NOT NULL,
  descrizione VARCHAR(255) NOT NULL DEFAULT '',
  cat VARCHAR(20) NOT NULL DEFAULT '',
  a VARCHAR(10) NOT NULL DEFAULT '',
  p VARCHAR(10) NOT NULL DEFAULT '',
  d VARCHAR(10) NOT NULL DEFAULT '',
  um VARCHAR(20) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS belbezo_t_013 (codice VARCHAR(20) NOT NULL, descrizione VARCHAR(255) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS belbezo_t_a20 (
  cpa VARCHAR(20) NOT NULL,
  codice_prodotto VARCHAR(20) NOT NULL DEFAULT '',
  prodotto VARCHAR(255) NOT NULL DEFAULT '',
  nc VARCHAR(20) NOT NULL DEFAULT '',
  taric VARCHAR(20) NOT NULL DEFAULT '',
  cadd VARCHAR(20) NOT NULL DEFAULT '',
  denominazione VARCHAR(255) NOT NULL DEFAULT '',
  dettaglio_denominazione VARCHAR(500) NOT NULL DEFAULT '',
  um VARCHAR(20) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS belbezo_t_a20cadd (cadd VARCHAR(20) NOT NULL, descrizione VARCHAR(255) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS belbezo_t_a13 (
  cpa VARCHAR(20) NOT NULL,
  codice_prodotto VARCHAR(20) NOT NULL DEFAULT '',
  prodotto VARCHAR(255) NOT NULL DEFAULT '',
  nc VARCHAR(20) NOT NULL DEFAULT '',
  taric VARCHAR(20) NOT NULL DEFAULT '',
  cadd VARCHAR(20) NOT NULL DEFAULT '',
  descrizione VARCHAR(255) NOT NULL DEFAULT '',
  note VARCHAR(500) NOT NULL DEFAULT '',
  um VARCHAR(20) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS belbezo_t_a13cadd (cadd VARCHAR(20) NOT NULL, descrizione VARCHAR(255) NOT NULL DEFAULT '');

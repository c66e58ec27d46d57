-- Products (wine types) of the WBS database (MariaDB): the tables the product registry
-- (AnagProdottiController, /vin/view/AnagProdotti.fxml) reads and writes, only the columns it
-- uses (the areas that use more columns add them to these definitions). Columns typed as the
-- client reads them: getInt -> INT, getDouble -> DOUBLE, getString -> VARCHAR.

-- products per company / sub-company / ICQRF register / committente, with their SIAN codes
CREATE TABLE IF NOT EXISTS gen_tipo_vino_ana (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  cod_committente VARCHAR(50) NOT NULL DEFAULT '',
  codice VARCHAR(50) NOT NULL DEFAULT '',
  descrizione VARCHAR(255) NOT NULL DEFAULT '',
  cancellato INT NOT NULL DEFAULT 0,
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
  sian_massa_volumica DOUBLE NOT NULL DEFAULT 0,
  sian_volume_nominale DOUBLE NOT NULL DEFAULT 0,
  altre_raspi DOUBLE NOT NULL DEFAULT 0,
  altre_vinacce DOUBLE NOT NULL DEFAULT 0,
  -- written by the automatic vinification when it creates a product
  sian_metodo_pratica_eno VARCHAR(255) NOT NULL DEFAULT '',
  altre_cali_uva DOUBLE NOT NULL DEFAULT 0,
  altre_cali_mosto DOUBLE NOT NULL DEFAULT 0,
  -- printed by the extended movement print (StampaMovimenti)
  sian_cod_tenore_zuccherino VARCHAR(10) NOT NULL DEFAULT '',
  sian_percentuale_igp VARCHAR(10) NOT NULL DEFAULT '',
  sian_titolo_alcol_pot VARCHAR(20),
  sian_titolo_alcol_eff VARCHAR(20),
  sian_titolo_alcol_tot VARCHAR(20),
  -- every reader looks a product up by its code within the register
  UNIQUE KEY prodotto (azienda, sotto_az, icqrf, cod_committente, codice)
);

-- the Mexal article of a product (id_tipo_vino_ana = gen_tipo_vino_ana.id)
CREATE TABLE IF NOT EXISTS gen_tipo_vino_ana_mx (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  cod_committente VARCHAR(50) NOT NULL DEFAULT '',
  id_tipo_vino_ana INT NOT NULL,
  codice VARCHAR(50) NOT NULL DEFAULT '',
  descrizione VARCHAR(255) NOT NULL DEFAULT '',
  -- the article's VAT code and unit (the Mexal documents of the operations)
  iva VARCHAR(10),
  um VARCHAR(10),
  cod_alternativo VARCHAR(50)
);

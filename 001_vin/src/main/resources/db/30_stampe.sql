-- Prints (the navigator's Stampe menu): the SIAN code lists the report queries join for
-- their descriptions and the print screens offer in their pickers and combo boxes (DOP/IGP codes,
-- physical state, colour, classification, certification, organic, sub-zones, wine zones,
-- oenological practices, e-Bacchus names, grape varieties, origins; vessel types are in
-- 51_chiusura.sql). Shipped empty; typed as the client reads them.

-- DOP/IGP codes: the code list rows are those with progressivo ''
CREATE TABLE IF NOT EXISTS sian_t_dopigp (
  codice VARCHAR(20) NOT NULL,
  descrizione VARCHAR(255) NOT NULL DEFAULT '',
  progressivo VARCHAR(10) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS sian_t_stato_fisico (
  codice VARCHAR(10) NOT NULL,
  descrizione VARCHAR(255) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS sian_t_colore (
  codice VARCHAR(10) NOT NULL,
  descrizione VARCHAR(255) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS sian_t_classificazione (
  codice VARCHAR(10) NOT NULL,
  descrizione VARCHAR(255) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS sian_t_atto_certificato (
  codice VARCHAR(10) NOT NULL,
  descrizione VARCHAR(255) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS sian_t_biologico (
  codice VARCHAR(10) NOT NULL,
  descrizione VARCHAR(255) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS sian_t_sottozone (
  codice VARCHAR(20) NOT NULL,
  descrizione VARCHAR(255) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS sian_t_zona_viticola (
  codice VARCHAR(10) NOT NULL,
  descrizione VARCHAR(255) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS sian_t_pratiche_enologiche (
  codice VARCHAR(10) NOT NULL,
  descrizione VARCHAR(255) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS sian_t_ebacchus (
  codice VARCHAR(20) NOT NULL,
  paese VARCHAR(255) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS sian_t_varieta (
  codice VARCHAR(10) NOT NULL,
  descrizione VARCHAR(255) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS sian_t_provenienza (
  codice VARCHAR(10) NOT NULL,
  descrizione VARCHAR(255) NOT NULL DEFAULT ''
);

-- Registries: the tables the navigator's Anagrafiche screens (SoggettiTrasp, VasiVinari,
-- Vigneti, EnteCertificatore, Indirizzi) read and write beside those of other areas. Columns typed
-- as the client reads them: getInt -> INT, getDouble -> DOUBLE, getString -> VARCHAR.

-- SIAN code lists (ISTAT municipalities and provinces), shipped empty: the place names of the
-- subjects and addresses
CREATE TABLE IF NOT EXISTS sian_t_istat_comuni (
  CodiceProvincia VARCHAR(3) NOT NULL DEFAULT '',
  CodiceComune VARCHAR(3) NOT NULL DEFAULT '',
  Descrizione VARCHAR(255) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS sian_t_istat_province (
  CodiceProvincia VARCHAR(3) NOT NULL DEFAULT '',
  Descrizione VARCHAR(255) NOT NULL DEFAULT '',
  -- the car-plate code the MVV print shows
  Siglaautomobilistica VARCHAR(5) NOT NULL DEFAULT ''
);

-- vineyards per register (ANAGRAFICA VIGNETI; read by the conferimenti and FinestraVigna)
CREATE TABLE IF NOT EXISTS gen_vigneti_ana (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  codice VARCHAR(50) NOT NULL DEFAULT '',
  descrizione VARCHAR(255) NOT NULL DEFAULT ''
);

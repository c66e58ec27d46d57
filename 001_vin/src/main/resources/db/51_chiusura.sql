-- Register toolbar: GESTIONE INVII VASI VINARI and CHIUSURA CAMPAGNA WBS.
-- Only the columns the code uses; typed as the client reads them.

-- SIAN vessel types (code list, shipped empty): the vessel list shows the description
CREATE TABLE IF NOT EXISTS sian_t_tipo_vaso (
  codice VARCHAR(10) NOT NULL,
  descrizione VARCHAR(255) NOT NULL DEFAULT ''
);

-- SIAN campaign closing replies (Utility.insertChiusureGiacenzaWBS); the WBS closing asks for
-- codice H65 or H68 of the period first
CREATE TABLE IF NOT EXISTS gen_t_chiusuragiacenze (
  id INT AUTO_INCREMENT PRIMARY KEY,
  codice VARCHAR(20),
  messaggio VARCHAR(1000),
  data DATE,
  stato VARCHAR(20),
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  utente VARCHAR(100),
  dadata DATE,
  adata DATE
);

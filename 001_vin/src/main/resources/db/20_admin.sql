-- Admin tabs PARAMETRI, PAGAMENTI and MODULI: the tables they read and write that 00_core.sql does
-- not hold (gen_ini, gen_anaazienda, gen_modulinv, gen_utenti are there). Columns typed as the
-- client reads them.

-- excise guarantee deposits per excise code (admin PARAMETRI, finestra_admin_cauzione);
-- tipo_cauzione is IMPEGNATO, VERSATO or SCADUTO
CREATE TABLE IF NOT EXISTS a_belbezo_cauzioni (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  cod_accisa VARCHAR(50) NOT NULL DEFAULT '',
  tipo_cauzione VARCHAR(20),
  importo DOUBLE,
  data_cauzione DATE,
  ora_cauzione TIME
);

-- payment methods per company, copied from Mexal (admin PAGAMENTI, getPagamenti)
CREATE TABLE IF NOT EXISTS gen_pagamenti (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  codice VARCHAR(50) NOT NULL DEFAULT '',
  descrizione VARCHAR(255) NOT NULL DEFAULT ''
);

-- SIAN operation codes that admin MODULI offers to hide from a user (shipped empty)
CREATE TABLE IF NOT EXISTS sian_t_operazioni (
  codice VARCHAR(50) NOT NULL PRIMARY KEY,
  descrizione VARCHAR(255) NOT NULL DEFAULT ''
);

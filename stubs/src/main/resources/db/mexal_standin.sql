-- Stand-in for the Mexal ERP (Passepartout) behind the WBS server: its own tables, read by
-- stubs/src/main/java/sk1srv/Mexal.java. Shipped empty: tests insert the rows they need.
CREATE TABLE IF NOT EXISTS mx_sottoaziende (
  azienda VARCHAR(50) NOT NULL,
  id_sottoaz INT NOT NULL,
  descr_sottoaz VARCHAR(255) NOT NULL DEFAULT '',
  PRIMARY KEY (azienda, id_sottoaz)
);
CREATE TABLE IF NOT EXISTS mx_magazzini (
  azienda VARCHAR(50) NOT NULL,
  sotto_az VARCHAR(15) NOT NULL,
  codice INT NOT NULL,
  descrizione VARCHAR(255) NOT NULL DEFAULT '',
  PRIMARY KEY (azienda, sotto_az, codice)
);
-- customers (tipo C) and suppliers (tipo F)
CREATE TABLE IF NOT EXISTS mx_clifor (
  azienda VARCHAR(50) NOT NULL,
  sotto_az VARCHAR(15) NOT NULL,
  tipo CHAR(1) NOT NULL,
  codice VARCHAR(20) NOT NULL,
  descrizione VARCHAR(255) NOT NULL DEFAULT '',
  PRIMARY KEY (azienda, sotto_az, tipo, codice)
);
-- payment methods (getPagamenti)
CREATE TABLE IF NOT EXISTS mx_pagamenti (
  azienda VARCHAR(50) NOT NULL,
  codice VARCHAR(20) NOT NULL,
  descrizione VARCHAR(255) NOT NULL DEFAULT '',
  PRIMARY KEY (azienda, codice)
);

-- Conferimenti: settlements (LIQUIDAZIONI), prints (STAMPE) and the members' share register
-- (LIBRO SOCI). The deliveries (f_movimenti) and the member tables are in 60_conferimenti.sql.
-- Columns typed as the client reads them.

-- movements of the members' share register (ConfLibroSoci; AUTOMATICO rows from a settlement)
CREATE TABLE IF NOT EXISTS f_movimenti_libro (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  codice_socio VARCHAR(50) NOT NULL DEFAULT '',
  n_pagina VARCHAR(20),
  n_volume VARCHAR(20),
  articolo VARCHAR(255),
  data_operazione DATE,
  importo DOUBLE
);

-- a member's place in the share register (ConfTabellaSocioLibro)
CREATE TABLE IF NOT EXISTS f_socio_libro (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  codice_socio VARCHAR(50) NOT NULL DEFAULT '',
  n_pagina VARCHAR(20),
  n_volume VARCHAR(20),
  n_iscrizione VARCHAR(20),
  data_delibera DATE
);

-- the settlement documents of the advances and balances (ConfFinestraAccontoSaldo; ConfRevisioneDoc,
-- StampaDocumentoLiquidazione); f_movimenti.id_doc1..id_doc10, id_docS point at them
CREATE TABLE IF NOT EXISTS f_movimenti_mx (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  sigla VARCHAR(10),
  serie VARCHAR(10),
  numeropn VARCHAR(20),
  numerodoc VARCHAR(20),
  data_registrazione DATE,
  data_doc DATE,
  importo DOUBLE,
  descrizione VARCHAR(255),
  cod_pagamento VARCHAR(20),
  iva VARCHAR(10),
  tipo VARCHAR(5),
  tipo_trattenuta VARCHAR(5),
  trattenuta DOUBLE,
  extra_acconto DOUBLE NOT NULL DEFAULT 0
);

-- the last number of each settlement document sigla and serie per year
CREATE TABLE IF NOT EXISTS f_numeratori_doc (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  sigla VARCHAR(10) NOT NULL DEFAULT '',
  serie VARCHAR(10) NOT NULL DEFAULT '',
  anno VARCHAR(4) NOT NULL DEFAULT '',
  numero INT
);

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

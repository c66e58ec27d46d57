-- Register operations, part 2 (DOLC, ELMC, EVAL, FRAB, FRGS, IMBO): the tables their saves use
-- beside 10_operazioni.sql and 11_operazioni_dialoghi.sql, only the columns the code reads or
-- writes. Columns typed as the client reads them: getInt -> INT, getDouble -> DOUBLE,
-- getString -> VARCHAR or DATE.

-- strip stamps (fascette): batches received (sigla FA, id_oper 0) and the ranges an operation
-- used (sigla of the operation, e.g. IM for bottling, id_oper = c_operazioni.id)
CREATE TABLE IF NOT EXISTS movimenti_fascette (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  cod_committente VARCHAR(50) NOT NULL DEFAULT '',
  codice_prodotto VARCHAR(50),
  sigla VARCHAR(10),
  data_operazione DATE,
  num_protocollo VARCHAR(50),
  ente_cert VARCHAR(255),
  data_ido DATE,
  lotto VARCHAR(50),
  id_oper INT NOT NULL DEFAULT 0,
  serie VARCHAR(20),
  da_numero INT,
  a_numero INT,
  utente VARCHAR(50)
);

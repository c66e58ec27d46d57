-- SIAN communications of the WBS database (MariaDB): the tables the comunicazioni screens (DCRS,
-- DPMC, DSTT, DVIN; Operations menu) read and write, and the log of the sends they make. Columns
-- typed as the client reads them: getInt -> INT, getDouble -> DOUBLE, getString -> VARCHAR or DATE.

-- one row per communication: codice = identificativo (<year><operazione><numeratore>); stato ''
-- while it may still be changed or deleted
CREATE TABLE IF NOT EXISTS t_testata_comunicazioni (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  codice VARCHAR(50) NOT NULL DEFAULT '',
  operazione VARCHAR(10) NOT NULL DEFAULT '',
  data_oper DATETIME,
  campagna VARCHAR(10),
  stato VARCHAR(20) NOT NULL DEFAULT ''
);
-- body rows of a communication (DSTT, DVIN)
CREATE TABLE IF NOT EXISTS t_corpo_comunicazioni (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  id_testata INT NOT NULL,
  qtaKg DOUBLE
);
-- the last number given per year and communication
CREATE TABLE IF NOT EXISTS t_numeratori_comunicazioni (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  codice VARCHAR(50) NOT NULL DEFAULT '',
  operazione VARCHAR(10) NOT NULL DEFAULT '',
  anno VARCHAR(4) NOT NULL DEFAULT '',
  numeratore INT NOT NULL DEFAULT 0
);

-- one row per send to SIAN (Utility.insertInvio): tipo TEST or REALE, operazione = the command
CREATE TABLE IF NOT EXISTS gen_t_invii (
  id INT AUTO_INCREMENT PRIMARY KEY,
  id_trasmissione VARCHAR(50),
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  codice_errore VARCHAR(20),
  messaggio_errore VARCHAR(1000),
  operazione VARCHAR(60),
  datainvio DATE,
  orainvio TIME,
  ninviitot INT,
  ninviiok INT,
  ninviierrore INT,
  tipo VARCHAR(10),
  numero_ricevutaacc VARCHAR(100),
  pdf LONGBLOB
);

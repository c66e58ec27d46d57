-- Register operations: the tables every operation screen writes beside c_operazioni and
-- c_movimenti, and those its dialogs read (SearchProdotto_2, SearchVasca_2:
-- stock per product and per vessel from the start of the open campaign). Only the columns the code
-- uses; typed as the client reads them.

-- vessel movements of a product movement (qta_mov in litres, negative for unloads)
CREATE TABLE IF NOT EXISTS gen_vasi_vinari_mov (
  id INT AUTO_INCREMENT PRIMARY KEY,
  id_mov INT NOT NULL,
  id_vaso INT NOT NULL,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  cod_committente VARCHAR(50) NOT NULL DEFAULT '',
  tipo_mov VARCHAR(10),
  cod_oper VARCHAR(20),
  cod_tipo_vino VARCHAR(50),
  qta_mov DOUBLE,
  flg_invio_sian INT,
  FOREIGN KEY (id_mov) REFERENCES c_movimenti (id) ON DELETE CASCADE
);

-- the Mexal documents written for an operation
CREATE TABLE IF NOT EXISTS c_movimenti_mx (
  id INT AUTO_INCREMENT PRIMARY KEY,
  id_oper INT NOT NULL,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  cod_committente VARCHAR(50) NOT NULL DEFAULT '',
  mx_doc_sigla VARCHAR(10),
  mx_doc_ser INT,
  mx_doc_num INT,
  mx_doc_data DATE,
  mx_doc_causale INT,
  mx_doc_magazzino INT,
  mx_doc_clifor VARCHAR(50),
  tipo_mov VARCHAR(10),
  FOREIGN KEY (id_oper) REFERENCES c_operazioni (id) ON DELETE CASCADE
);

-- closed campaigns: stock is counted from the day after the last closing (adata)
CREATE TABLE IF NOT EXISTS gen_t_chiusurewbs (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  utente VARCHAR(100),
  dadata DATE,
  adata DATE,
  data_chiusura DATE,
  ora_chiusura TIME,
  prima_chiusura INT
);

-- SIAN code lists of the movements: oenological practices, treatments (shipped empty)
CREATE TABLE IF NOT EXISTS sian_t_metodo_pratiche_enologiche (
  codice VARCHAR(10) NOT NULL,
  descrizione VARCHAR(255) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS sian_t_trattamenti (
  codice VARCHAR(10) NOT NULL,
  descrizione VARCHAR(255) NOT NULL DEFAULT ''
);

-- SIAN sending of register operations (GESTIONE INVII OPERAZIONI, GeneraFileDRWEBController):
-- the tables its sends and numbering read and write beside gen_t_invii (18_comunicazioni.sql).

-- the register operations carried by each transmission (insertGenTInviiOpers; read back by the
-- log's date range and the committente of a verified operation)
CREATE TABLE IF NOT EXISTS gen_t_invii_opers (
  id INT AUTO_INCREMENT PRIMARY KEY,
  id_trasmissione VARCHAR(50),
  id_oper INT
);

-- the last SIAN operation number of a register per day (id: the number; GetLastNumeratoreSiRPV,
-- a changed progressive)
CREATE TABLE IF NOT EXISTS sian_send_counter (
  id INT NOT NULL,
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  data DATE
);

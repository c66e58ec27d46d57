-- Automatic vinification (evviren.controller.OperazioneVinificazioneAutomaticaController): the
-- counters of the product codes it creates (Ricerca.getCodiceVinificazioneAutomatica), one row a
-- code prefix (padre: UVA, MOS, VNF...) per register; a code is padre + anno + lettera (1 = A) + number.
CREATE TABLE IF NOT EXISTS table_codgenerator (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  cod_committente VARCHAR(50) NOT NULL DEFAULT '',
  padre VARCHAR(10) NOT NULL DEFAULT '',
  anno INT,
  lettera INT,
  number INT
);

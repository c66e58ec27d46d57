-- Tables the stand-in server fills for the client to read (stubs/src/main/java/sk1srv/ServerTables.java);
-- shipped empty. The per-user tables (table_<user>, temporarytableliquidazione<user>,
-- doctestataimport<user>, doccorpoimport<user>) are built when asked for.
-- the Mexal ISTAT code and ISO country of each customer/supplier code (AnagCliForMexal)
CREATE TABLE IF NOT EXISTS gen_ana_clifor_memory (
  CKY_CNT VARCHAR(50) NOT NULL PRIMARY KEY,
  istatiso_cli VARCHAR(10),
  paeseiso_cli VARCHAR(10),
  istatiso_for VARCHAR(10),
  paeseiso_for VARCHAR(10)
);
-- the last Mexal inventory file sent to the file port (IMPORT_FILEMEXAL_INVART)
CREATE TABLE IF NOT EXISTS tmp_importinvmx (
  id INT AUTO_INCREMENT PRIMARY KEY,
  codice VARCHAR(50) NOT NULL,
  qta DOUBLE NOT NULL DEFAULT 0,
  alladata DATE
);

-- Example database of the map server: run as the MariaDB root user,
--   mysql -uroot -h127.0.0.1 < ugeon-home/conf/ugeon.sql
CREATE DATABASE IF NOT EXISTS ugeon;
CREATE USER IF NOT EXISTS 'ugeon'@'localhost' IDENTIFIED BY 'ugeon';
CREATE USER IF NOT EXISTS 'ugeon'@'127.0.0.1' IDENTIFIED BY 'ugeon';
GRANT ALL PRIVILEGES ON ugeon.* TO 'ugeon'@'localhost';
GRANT ALL PRIVILEGES ON ugeon.* TO 'ugeon'@'127.0.0.1';
USE ugeon;

-- Points of interest in Jeju (WGS84 lon/lat): attributes and geometry
DROP TABLE IF EXISTS f_poi;
CREATE TABLE f_poi (gid INT PRIMARY KEY, name VARCHAR(100), cnt INT);
INSERT INTO f_poi VALUES (1, 'Jeju City Hall', 5), (2, 'Seogwipo Port', 2), (3, 'Jeju Airport', 3);

DROP TABLE IF EXISTS g_poi;
CREATE TABLE g_poi (gid INT PRIMARY KEY, xmin DOUBLE, ymin DOUBLE, xmax DOUBLE, ymax DOUBLE,
	annox DOUBLE, annoy DOUBLE, gcode SMALLINT, wkb_geometry LONGBLOB);
INSERT INTO g_poi VALUES
	(1, 126.5312, 33.4996, 126.5312, 33.4996, 126.5312, 33.4996, 101, ST_AsBinary(ST_GeomFromText('POINT(126.5312 33.4996)'))),
	(2, 126.5619, 33.2394, 126.5619, 33.2394, 126.5619, 33.2394, 102, ST_AsBinary(ST_GeomFromText('POINT(126.5619 33.2394)'))),
	(3, 126.4930, 33.5066, 126.4930, 33.5066, 126.4930, 33.5066, 103, ST_AsBinary(ST_GeomFromText('POINT(126.4930 33.5066)')));

-- Road lines (EPSG:2097 map units) for the Kairos and Altibase layers roads_kairos and roads_alti
DROP TABLE IF EXISTS roads;
CREATE TABLE roads (gid INT PRIMARY KEY, sym INT, name VARCHAR(100), geom GEOMETRY NOT NULL);
INSERT INTO roads VALUES
	(1, 11, 'Jungang-ro', ST_GeomFromText('MULTILINESTRING((0 0,512 512,1024 1024))')),
	(2, 12, 'Haean-ro', ST_GeomFromText('MULTILINESTRING((100 700,900 700))'));

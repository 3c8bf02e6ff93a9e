-- Stand-in data for the route database (new_info.db) and for the Jinju bus site.
-- StandInServer builds new_info.db from this file alone and zips it for the download; the same
-- database answers the bus site's requests. Made-up sample data around Jinju (region "011"),
-- WGS84 degrees; not taken from any data source.
--
-- Schema: Route, Station, Warning and their indexes exactly as DbInfo creates and queries them.
-- BisRouteStop and BisRouteTime hold what only the bus site knows. They ride along in the zip;
-- the app never reads them.
-- Ids agree everywhere: the site's brt_id/routeId is Route.routeId, its stop_id and
-- stop_service_id are Station.stationQr (for Jinju stationId = stationQr, stationIdSub = '').

CREATE TABLE Route ( region TEXT, routeType TEXT, routeId TEXT, routeIdSub TEXT, routeNumber TEXT, routeNumberSub TEXT, routeClass TEXT, routeDirection TEXT, routeArea TEXT, distance TEXT, drivingCount TEXT, weekInterval TEXT, saturInterval TEXT, holiInterval TEXT, startStationId TEXT, startStation TEXT, lastStationId TEXT, lastStation TEXT, turnStationId TEXT, turnStation TEXT, weekStartTime TEXT, weekLastTime TEXT, saturStartTime TEXT, saturLastTime TEXT, holiStartTime TEXT, holiLastTime TEXT, company TEXT, tel TEXT,  fax TEXT,  routeTemp TEXT,  useYn TEXT);
CREATE TABLE Station ( region TEXT, stationId TEXT, stationIdSub TEXT, stationQr TEXT, stationName TEXT, stationArea TEXT, stationType TEXT, latX NUMERIC, longY NUMERIC, cosLatX NUMERIC, sinLatX NUMERIC, cosLongY NUMERIC, sinLongY NUMERIC,  stationTemp TEXT,  useYn TEXT);
CREATE TABLE Warning ( 'warning'	TEXT);
insert or replace into Warning  (  Warning )  values  ('DB의 모든 문구 및 데이터에 대한 무단 도용 및 복제 사용을 금지합니다. 무단 복제 사용시  관계 법령에 의거 처벌을 받을 수 있습니다.' );
CREATE INDEX Route_idx01 ON Route (region, routeId, routeIdSub, useYn);
CREATE INDEX Route_idx02 ON Route (region, routeNumber, routeNumberSub, useYn);
CREATE INDEX Station_idx01 ON Station (region, stationId, stationIdSub, useYn);
CREATE INDEX Station_idx02 ON Station (region, stationQr, UseYn);

-- Routes. drivingCount is the number of departures from each terminus (BisRouteTime below),
-- the start/last times and intervals are the same schedule, which runs every day.
--   100: 시외버스터미널 -> 경상대학교, turns there and comes back on the other side of the road.
--   120: 시외버스터미널 -> 혁신도시, turns there and comes back.
--   250: 경상대학교 -> 초전동, one way only.
INSERT INTO Route VALUES ('011','1','3600100','','100','','간선','시외버스터미널↔경상대학교','진주시','9.2','103','10','10','10','10101','시외버스터미널','10109','경상대학교','10109','경상대학교','05:30','22:30','05:30','22:30','05:30','22:30','진주시내버스 공동배차','055-000-0000','','','Y');
INSERT INTO Route VALUES ('011','1','3600120','','120','','간선','시외버스터미널↔혁신도시','진주시','11.1','65','15','15','15','10101','시외버스터미널','10205','혁신도시','10205','혁신도시','06:00','22:00','06:00','22:00','06:00','22:00','진주시내버스 공동배차','055-000-0000','','','Y');
INSERT INTO Route VALUES ('011','1','3600250','','250','','지선','경상대학교→초전동','진주시','9.1','45','20','20','20','10109','경상대학교','10305','초전동','','','06:40','21:20','06:40','21:20','06:40','21:20','진주시내버스 공동배차','055-000-0000','','','Y');

-- Stops: region, stationId, stationIdSub, stationQr, stationName, stationArea, stationType,
-- latX (latitude), longY (longitude), cos/sin of both in radians, stationTemp, useYn.
INSERT INTO Station VALUES ('011','10101','','10101','시외버스터미널','장대동','',35.19265,128.08395,0.81721884,0.57632749,-0.61681541,0.78710784,'','Y');
INSERT INTO Station VALUES ('011','10102','','10102','시외버스터미널 맞은편','장대동','',35.19282,128.08431,0.81721713,0.57632991,-0.61682036,0.78710396,'','Y');
INSERT INTO Station VALUES ('011','10103','','10103','중앙시장','대안동','',35.19048,128.08642,0.81724066,0.57629654,-0.61684934,0.78708125,'','Y');
INSERT INTO Station VALUES ('011','10104','','10104','중앙시장 맞은편','대안동','',35.19069,128.08671,0.81723855,0.57629953,-0.61685333,0.78707812,'','Y');
INSERT INTO Station VALUES ('011','10105','','10105','진주교','본성동','',35.18741,128.08788,0.81727154,0.57625275,-0.61686940,0.78706553,'','Y');
INSERT INTO Station VALUES ('011','10106','','10106','진주교 맞은편','본성동','',35.18762,128.08819,0.81726943,0.57625574,-0.61687366,0.78706219,'','Y');
INSERT INTO Station VALUES ('011','10107','','10107','칠암동','칠암동','',35.18168,128.09207,0.81732917,0.57617101,-0.61692695,0.78702042,'','Y');
INSERT INTO Station VALUES ('011','10108','','10108','칠암동 맞은편','칠암동','',35.18157,128.09242,0.81733027,0.57616944,-0.61693176,0.78701665,'','Y');
INSERT INTO Station VALUES ('011','10109','','10109','경상대학교','가좌동','',35.15391,128.09934,0.81760833,0.57577480,-0.61702681,0.78694213,'','Y');
INSERT INTO Station VALUES ('011','10201','','10201','진주시청','상대동','',35.18032,128.10761,0.81734284,0.57615161,-0.61714039,0.78685306,'','Y');
INSERT INTO Station VALUES ('011','10202','','10202','진주시청 맞은편','상대동','',35.18051,128.10792,0.81734093,0.57615432,-0.61714465,0.78684972,'','Y');
INSERT INTO Station VALUES ('011','10203','','10203','상평동','상평동','',35.17598,128.11502,0.81738648,0.57608970,-0.61724215,0.78677324,'','Y');
INSERT INTO Station VALUES ('011','10204','','10204','상평동 맞은편','상평동','',35.17621,128.11533,0.81738417,0.57609298,-0.61724640,0.78676990,'','Y');
INSERT INTO Station VALUES ('011','10205','','10205','혁신도시','충무공동','',35.16802,128.13704,0.81746651,0.57597613,-0.61754448,0.78653596,'','Y');
INSERT INTO Station VALUES ('011','10301','','10301','가좌동','가좌동','',35.15004,128.10497,0.81764722,0.57571957,-0.61710413,0.78688150,'','Y');
INSERT INTO Station VALUES ('011','10303','','10303','진주역','가좌동','',35.14296,128.11802,0.81771835,0.57561853,-0.61728334,0.78674092,'','Y');
INSERT INTO Station VALUES ('011','10305','','10305','초전동','초전동','',35.20297,128.12006,0.81711502,0.57647467,-0.61731135,0.78671894,'','Y');

-- The bus site: each route's stops in order (brn_seqno) with their direction (brt_direction,
-- '0' outward, '1' back). The last '0' stop of a route that turns is its turning point.
CREATE TABLE BisRouteStop ( routeId TEXT, seq INTEGER, stationQr TEXT, direction TEXT);
INSERT INTO BisRouteStop VALUES ('3600100',1,'10101','0');
INSERT INTO BisRouteStop VALUES ('3600100',2,'10103','0');
INSERT INTO BisRouteStop VALUES ('3600100',3,'10105','0');
INSERT INTO BisRouteStop VALUES ('3600100',4,'10107','0');
INSERT INTO BisRouteStop VALUES ('3600100',5,'10109','0');
INSERT INTO BisRouteStop VALUES ('3600100',6,'10108','1');
INSERT INTO BisRouteStop VALUES ('3600100',7,'10106','1');
INSERT INTO BisRouteStop VALUES ('3600100',8,'10104','1');
INSERT INTO BisRouteStop VALUES ('3600100',9,'10102','1');
INSERT INTO BisRouteStop VALUES ('3600120',1,'10101','0');
INSERT INTO BisRouteStop VALUES ('3600120',2,'10201','0');
INSERT INTO BisRouteStop VALUES ('3600120',3,'10203','0');
INSERT INTO BisRouteStop VALUES ('3600120',4,'10205','0');
INSERT INTO BisRouteStop VALUES ('3600120',5,'10204','1');
INSERT INTO BisRouteStop VALUES ('3600120',6,'10202','1');
INSERT INTO BisRouteStop VALUES ('3600120',7,'10102','1');
INSERT INTO BisRouteStop VALUES ('3600250',1,'10109','0');
INSERT INTO BisRouteStop VALUES ('3600250',2,'10301','0');
INSERT INTO BisRouteStop VALUES ('3600250',3,'10303','0');
INSERT INTO BisRouteStop VALUES ('3600250',4,'10201','0');
INSERT INTO BisRouteStop VALUES ('3600250',5,'10305','0');

-- The bus site's timetable, the same every day. A route's buses drive legs: leg 0 from the first
-- stop through the last stop of direction '0'; leg 1, on a route that turns, from that turning
-- stop through the stops of direction '1'. A bus leaves the start of each leg at firstTime, then
-- every intervalMin minutes up to lastTime (HHMM, Korean time). A bus that left at T is at stop i
-- of its leg (the start being 0) from T + i * stopSec for stopSec seconds, the last stop
-- included, and is then off the road. The site's timetable lists the departures of leg 0.
-- A stop's arrivals are the buses at an earlier stop i of a leg that reaches it as stop j:
-- remainStopCnt j - i, remainTime T + j * stopSec - now seconds, soonest first.
-- lowType is the site's Low_TYPE/lowType ('1' low-floor); the bus of the n-th departure of the
-- day (n from 0) on leg k has the plate platePrefix || (plateNo + 100 * k + n).
CREATE TABLE BisRouteTime ( routeId TEXT, firstTime TEXT, lastTime TEXT, intervalMin INTEGER, stopSec INTEGER, lowType TEXT, platePrefix TEXT, plateNo INTEGER);
INSERT INTO BisRouteTime VALUES ('3600100','0530','2230',10,180,'1','경남71자',1000);
INSERT INTO BisRouteTime VALUES ('3600120','0600','2200',15,240,'0','경남71자',2000);
INSERT INTO BisRouteTime VALUES ('3600250','0640','2120',20,300,'1','경남71자',3000);

PRAGMA user_version = 1;

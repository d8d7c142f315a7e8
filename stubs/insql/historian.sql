-- Stands in for the process historian's SQL tables that the InSQL connector reads: the tags, the
-- ranges of the analog tags, the stored values (one column a tag, as its history query selects
-- them) and the latest value of each tag. Load it into the H2 database that insql.HistorianDriver
-- opens (for example with H2's RunScript tool and that driver, see the README).
CREATE TABLE tag (tagname VARCHAR(256) PRIMARY KEY, description VARCHAR(512), tagtype INT);
CREATE TABLE analogtag (tagname VARCHAR(256) PRIMARY KEY, mineu REAL, maxeu REAL);
CREATE TABLE AnalogHistory (DateTime TIMESTAMP PRIMARY KEY, [Temp1] REAL, [Flow1] REAL);
CREATE TABLE AnalogLive (DateTime TIMESTAMP, tagname VARCHAR(256) PRIMARY KEY, quality INT, value REAL);
CREATE TABLE DiscreteHistory (DateTime TIMESTAMP PRIMARY KEY, [Pump1] INT);
CREATE TABLE DiscreteLive (DateTime TIMESTAMP, tagname VARCHAR(256) PRIMARY KEY, quality INT, value INT);

-- tagtype: 1 analog, 2 discrete
INSERT INTO tag VALUES ('Temp1', 'Reactor temperature', 1), ('Flow1', 'Feed flow', 1), ('Pump1', 'Feed pump running', 2);
INSERT INTO analogtag VALUES ('Temp1', 0, 200), ('Flow1', 0, 50);
INSERT INTO AnalogHistory VALUES ('2026-12-12 10:00:00', 80.5, 12.0), ('2026-12-12 10:10:00', 82.0, 12.5),
    ('2026-12-12 10:20:00', 84.25, 13.0), ('2026-12-12 11:00:00', 90.0, 14.0);
INSERT INTO AnalogLive VALUES ('2026-12-12 11:00:00', 'Temp1', 0, 90.0), ('2026-12-12 11:00:00', 'Flow1', 192, 14.0);
INSERT INTO DiscreteHistory VALUES ('2026-12-12 10:00:00', 0), ('2026-12-12 10:05:00', 1);
INSERT INTO DiscreteLive VALUES ('2026-12-12 10:05:00', 'Pump1', 0, 1);

-- Run by the data source on each new connection (H2's INIT): creates the tables and the seed rows
-- when the database is new, and leaves an existing database as it is.
RUNSCRIPT FROM 'classpath:db/schema.sql';
RUNSCRIPT FROM 'classpath:db/seed.sql';

-- Stand-in for the plug-in's update server (see README): the table banmanager_version that a join
-- reads through Options.Update.url, here on the local MariaDB. It lists a version other than the
-- plug-in's own, so an op or a holder of banmanager.seeupdate is told of it at join.
CREATE TABLE IF NOT EXISTS banmanager_version (version VARCHAR(255), link VARCHAR(255));
DELETE FROM banmanager_version;
INSERT INTO banmanager_version (version, link) VALUES ('1.1', 'http://localhost/BanManager-1.1.jar');

/*
 * Declares three overloads of upgradeRepositories, each taking the previous one's arguments plus
 * more (two flags, then a crypto algorithm), and one more call that works on the same master JDBC
 * properties.
 */
package oracle.odi.setup;

import oracle.odi.core.security.CryptoAlgo;

/**
 * Upgrades a master repository and its work repositories to the current version.
 */
public interface IRepositoryUpgradeService
{
	void upgradeRepositories(JdbcProperties pMasterDBSchemaJdbcProperties, IRepositoryUpgradeCallback pUpgradeCallback);

	void upgradeRepositories(JdbcProperties pMasterDBSchemaJdbcProperties, IRepositoryUpgradeCallback pUpgradeCallback,
			boolean pIs11gCompatible, boolean pImportTech);

	void upgradeRepositories(JdbcProperties pMasterDBSchemaJdbcProperties, IRepositoryUpgradeCallback pUpgradeCallback,
			boolean pIs11gCompatible, boolean pImportTech, CryptoAlgo pAlgo);

	/**
	 * Takes only the master connection properties, with no callback for progress.
	 */
	void switchOffLegacyIdCompatibleMode(JdbcProperties pMasterDBSchemaJdbcProperties);
}

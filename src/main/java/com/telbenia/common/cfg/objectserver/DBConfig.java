package com.telbenia.common.cfg.objectserver;

import com.telbenia.common.cfg.core.Config;
import com.telbenia.common.cfg.core.ConfigException;

/**
 * Settings for one named database connection; all values are read in the constructor by XPath
 * keyed on that name.
 */
public class DBConfig {
	private Config config;

	public static final int MSEC = 1; // 밀리세컨드

	public static final int SEC  = 1000; // 1 second

	/**
	 * Derived unit sizes in milliseconds: MIN is 60000 and HR is 3600000.
	 */
	public static final int MIN  = 60 * SEC; // 1 minute

	public static final int HR   = 60 * MIN; // 1 hour

	private String db;

	private String name;

	private String jdbcDriver;

	private String jdbcUri;

	private String jdbcUser;

	private String jdbcPass;

	private int initConn;

	private int minConn;

	private int maxConn;

	private String loginTimeout_unit;

	private String waitTimeout_unit;

	private String idleTimeout_unit;

	private String orphanTimeout_unit;

	private String periodOfMonitor_unit;

	private float loginTimeout;

	private float waitTimeout;

	private float idleTimeout;

	/**
	 * 한개의 커넥션이 할당중이면서 idle 한 기간
	 */
	private float orphanTimeout;

	/**
	 * 유휴 커넥션의 확인 주기
	 */
	private float periodOfMonitor;

	/**
	 * 커넥션의 상태를 체크할 때 사용하는 SQL 문.
	 */
	private String testSQL;

	/**
	 * DBConfig constructor.
	 * 
	 * @param config
	 * @param name 이름
	 */
	public DBConfig(Config config, String name) throws ConfigException {
		this.config = config;
		// Set before init because every XPath below embeds it; a name containing an apostrophe
		// breaks those expressions.
		this.name = name;
		init();
	}

	/**
	 * init 
	 * 
	 */
	private void init() throws ConfigException {
		try {
			this.db = config.getString("//ObjectServer/database/connection[@name='"
					+ name + "']/db/text()");

			this.jdbcDriver = config.getString("//ObjectServer/database/connection[@name='"
					+ name + "']/jdbcDriver/text()");

			this.jdbcUri = config.getString("//ObjectServer/database/connection[@name='"
					+ name + "']/jdbcUri/text()");

			this.jdbcUser = config.getString("//ObjectServer/database/connection[@name='"
					+ name + "']/jdbcUser/text()");

			this.jdbcPass = config.getString("//ObjectServer/database/connection[@name='"
					+ name + "']/jdbcPass/text()");

			this.initConn = config.getInt("//ObjectServer/database/connection[@name='"
					+ name + "']/initConn/text()");

			this.minConn = config.getInt("//ObjectServer/database/connection[@name='"
					+ name + "']/minConn/text()");

			this.maxConn = config.getInt("//ObjectServer/database/connection[@name='"
					+ name + "']/maxConn/text()");

			this.loginTimeout_unit = config.getString("//ObjectServer/database/connection[@name='"
					+ name + "']/loginTimeout/@unit");

			this.waitTimeout_unit = config.getString("//ObjectServer/database/connection[@name='"
					+ name + "']/waitTimeout/@unit");

			this.idleTimeout_unit = config.getString("//ObjectServer/database/connection[@name='"
					+ name + "']/idleTimeout/@unit");

			this.orphanTimeout_unit = config.getString("//ObjectServer/database/connection[@name='"
					+ name + "']/orphanTimeout/@unit");

			this.periodOfMonitor_unit = config.getString("//ObjectServer/database/connection[@name='"
					+ name + "']/periodOfMonitor/@unit");

			this.loginTimeout = config.getFloat("//ObjectServer/database/connection[@name='"
					+ name + "']/loginTimeout[@unit='" + this.loginTimeout_unit + "']/text()");

			this.waitTimeout = config.getFloat("//ObjectServer/database/connection[@name='"
					+ name + "']/waitTimeout[@unit='" + this.waitTimeout_unit + "']/text()");

			this.idleTimeout = config.getFloat("//ObjectServer/database/connection[@name='"
					+ name + "']/idleTimeout[@unit='" + this.idleTimeout_unit + "']/text()");

			this.orphanTimeout = config.getFloat("//ObjectServer/database/connection[@name='"
					+ name + "']/orphanTimeout[@unit='" + orphanTimeout_unit + "']/text()");

			this.periodOfMonitor = config.getFloat("//ObjectServer/database/connection[@name='"
					+ name + "']/periodOfMonitor[@unit='" + periodOfMonitor_unit + "']/text()");

			this.testSQL = config.getString("//ObjectServer/database/connection[@name='"
					+ name + "']/testSQL/text()");

		} catch (NumberFormatException e) {
			throw new ConfigException(e.getMessage(), e);
		}
	}

	/**
	 * 설정파일에 명시된 커넥션명을 반환한다.
	 */
	public String getName() {
		return name;
	}

	/**
	 *  현재 사용하는 Spatial DB의 종류를 반환한다.
	 */
	public String getDB() {
		return db;
	}

	/**
	 * 설정된 JDBC 드라이버의 풀클래스명을 출력한다.
	 */
	public String getJDBCDriver() {
		return jdbcDriver;
	}

	/**
	 * 설정된 jdbcURI 스트링을 얻는다.
	 */
	public String getJDBCUri() {
		return jdbcUri;
	}

	/**
	 * 설정된 JDBC 접속 사용자 ID를 얻는다.
	 */
	public String getJDBCUser() {
		return jdbcUser;
	}

	/**
	 * 설정된 JDBC 접속 사용자의 패스워드를 얻는다.
	 */
	public String getJDBCPass() {
		return jdbcPass;
	}

	/**
	 *  커넥션 풀이 지원할 초기 커넥션의 수를 얻는다.
	 */
	public int getInitConn() {
		return initConn;
	}

	/**
	 * 커넥션 풀에 남겨두어야할 커넥션의 최소값을 얻는다.
	 */
	public int getMinConn() {
		return minConn;
	}

	/**
	 *  커넥션 풀에 남길수 있는 최대 커넥션의 수를 얻는다.
	 */
	public int getMaxConn() {
		return maxConn;
	}

	/**
	 *  데이타베이스 연결 타임아웃 시간을 얻는다.
	 *  @param rate 원하는 시간 단위로 나눔.
	 */
	public float getLoginTimeout( int rate ) {
		// rate is the size of the desired unit in milliseconds, e.g. a 30 sec timeout with rate
		// SEC returns 30000*... divided by 1000 = 30, and with rate MSEC returns 30000.
		return changeUnit( this.loginTimeout_unit, this.loginTimeout, rate );
	}

	/**
	 *  커넥션이 할당되기 위해 대기하는 시간을 얻는다.
	 *  @param rate 원하는 시간 단위로 나눔.
	 */
	public float getWaitTimeout( int rate ) {
		return changeUnit( this.waitTimeout_unit, this.waitTimeout, rate );
	}

	/**
	 *  커넥션이 할당되지 않은 상태로 대기하는 시간을 얻는다.
	 *  @param rate 원하는 시간 단위로 나눔.
	 */
	public float getIdleTimeout( int rate ) {
		return changeUnit( this.idleTimeout_unit, this.idleTimeout, rate );
	}

	/**
	 * Returns the orphanTimeout
	 * 사용 하지 않는 종속된 커넥션을 타임아웃하는 시간을 얻는다.
	 * @param rate 원하는 시간 단위로 나눔.
	 */
	public float getOrphanTimeout( int rate ) {
		return changeUnit( this.orphanTimeout_unit, this.orphanTimeout, rate );
	}

	/**
	 * getPeriodOfMonitor
	 * 사용 하지 않는 커넥션의 상태 체크 주기를 얻는다.
	 * @param rate 원하는 시간 단위로 나눔.
	 */
	public float getPeriodOfMonitor( int rate ) {
		return changeUnit( this.periodOfMonitor_unit, this.periodOfMonitor, rate );
	}

	/**
	 * 커넥션 상태를 체크할때 사용하는 sql 문
	 */
	public String getTestSQL() {
		return testSQL;
	}

	/**
	 * Converts time to milliseconds through its unit, then divides by rate. Unit names are matched
	 * ignoring case, e.g. 2 "min" with rate SEC gives 2*60000/1000 = 120. An unknown unit returns
	 * -1; a null unit throws NullPointerException; rate 0 gives infinity or NaN from float
	 * division.
	 */
	private float changeUnit( String unit, float time, int rate ) {
		if( unit.equalsIgnoreCase( "msec" ) )
			return time * MSEC / rate;
		else if( unit.equalsIgnoreCase( "sec" ) )
			return time * SEC / rate;
		else if( unit.equalsIgnoreCase( "min" ) )
			return time * MIN / rate;
		else if( unit.equalsIgnoreCase( "hr" ) )
			return time * HR / rate;
		// Sentinel for an unrecognized unit; callers must check for a negative result.
		return -1;
	}

	@Override
	public String toString() {
		// Emits XML resembling the config entry; minConn is not written, and the password is
		// included as plain text.
		StringBuffer sbuf = new StringBuffer();

		sbuf.append("    <connection name=\"" + name + "\">\n");
		sbuf.append("      <db>" + db + "</db>\n");
		sbuf.append("      <jdbcDriver>" + jdbcDriver + "</jdbcDriver>\n");
		sbuf.append("      <jdbcUri>" + jdbcUri + "</jdbcUri>\n");
		sbuf.append("      <jdbcUser>" + jdbcUser + "</jdbcUser>\n");
		sbuf.append("      <jdbcPass>" + jdbcPass + "</jdbcPass>\n");
		sbuf.append("      <initConn>" + initConn + "</initConn>\n");
		sbuf.append("      <maxConn>" + maxConn + "</maxConn>\n");
		sbuf.append("      <loginTimeout unit=\"" +loginTimeout_unit+ "\">" + loginTimeout + "</loginTimeout>\n");
		sbuf.append("      <waitTimeout unit=\"" +waitTimeout_unit+ "\">" + waitTimeout + "</waitTimeout>\n");
		sbuf.append("      <idleTimeout unit=\"" +idleTimeout_unit+ "\">" + idleTimeout + "</idleTimeout>\n");
		sbuf.append("      <orphanTimeout unit=\"" +orphanTimeout_unit+ "\">" + orphanTimeout + "</orphanTimeout>\n");
		sbuf.append("      <periodOfMonitor unit=\"" +periodOfMonitor_unit+ "\">" + periodOfMonitor + "</periodOfMonitor>\n");
		sbuf.append("      <testSQL>" + testSQL + "</testSQL>\n");
		sbuf.append("    </connection>\n");

		return sbuf.toString();
	}

}

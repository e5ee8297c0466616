package com.telbenia.common.db;

import com.telbenia.common.TimeOutException;
import com.telbenia.common.cfg.objectserver.BaseConfig;
import com.telbenia.common.cfg.objectserver.ConfigManager;
import com.telbenia.common.cfg.objectserver.DBConfig;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Database Connection Pool Manager Class
 * 
 * DB 연결을 pooling하며 여러 개의 pool에 대한 class 이다.
 */
public class DBPoolManager {
	/**
	 * Pool을 관리하는 DBPoolManager 객체를 가지고 있는 instance이다.
	 */
	private static DBPoolManager poolMgr = null;

	/**
	 * DBPoolManager client의 갯수를 가지고 있다. getInstance가 호출될 때마다 이 값을 증가시킨다.
	 */
	private static int clients = 0;

	/**
	 * DBConnectionPool 객체와 각각의 pool을 식별하는 이름을 가지는 map
	 */
	private HashMap pools = new HashMap();

	/**
	 * 하나의 DB connection pool을 표현하는 inner class
	 */
	class DBConnectionPool {
		/**
		 * 해당 DBConnectionPool의 이름
		 */
		private String name;

		/**
		 * Database Connection Pool 생성자
		 * 
		 * 주어진 이름을 가지는 새로운 pool을 생성한다.
		 * 
		 * @param name pool의 이름
		 * @throws DBPoolException
		 * @exception DBPoolException configuration 읽기 또는 connection 생성에 실패할 경우
		 */
		public DBConnectionPool(String name) throws DBPoolException {
			this.name = name;

			// Configuration must be read first, because INIT_CONNECTION and the JDBC settings come
			// from it.
			init();
		}

		/**
		 * pool의 이름을 리턴한다.
		 * 
		 * @return name 해당 DBConnectionPool의 이름
		 */
		public String getPoolName() {
			return name;
		}

		/**
		 * Connection pool을 생성한다.
		 * 
		 * @throws DBPoolException
		 * @exception DBPoolException configuration 읽기 또는 connection 생성에 실패할 경우
		 */
		private void init() throws DBPoolException {
			// configuration 가져오기
			setConfiguration();

			// INIT_CONNECTION의 값에 따라 pool을 생성한다.
			for (int i = 0; i < INIT_CONNECTION; i++) {
				addConnection();
			}

			// PoolMonitor를 스레드로 관리한다.
			PoolMonitor monitor = new PoolMonitor();
			// Each pool gets its own monitor thread, started once after the initial connections
			// are opened.
			monitor.start();
		}

		/**
		 * Configuration 값을 가져온다.
		 * 
		 * @see com.telbenia.common.cfg.objectserver.BaseConfig
		 * @throws DBPoolException
		 */
		private void setConfiguration() throws DBPoolException {
			try {
				BaseConfig baseConfig = null;
				DBConfig config = null;

				baseConfig = ConfigManager.getInstance().getBaseConfig();

				config = baseConfig.getDBConfig(name);

				dbName = config.getDB();
				JDBC_DRIVER = config.getJDBCDriver();
				JDBC_URI = config.getJDBCUri();
				JDBC_USER = config.getJDBCUser();
				JDBC_PASS = config.getJDBCPass();

				INIT_CONNECTION = config.getInitConn();
				MIN_CONNECTION = config.getMinConn();
				MAX_CONNECTION = config.getMaxConn();

				LOGIN_TIMEOUT = (int) config.getLoginTimeout(DBConfig.SEC);
				WAIT_TIMEOUT = (int) config.getWaitTimeout(DBConfig.MSEC);
				IDLE_TIMEOUT = (long) config.getIdleTimeout(DBConfig.MSEC);
				ORPHAN_TIMEOUT = (long) config.getOrphanTimeout(DBConfig.MSEC);
				PERIOD_OF_MONITOR = (long) config.getPeriodOfMonitor(DBConfig.MSEC);

				TEST_SQL = config.getTestSQL();

			} catch (Exception e) {
				// The pool name is prefixed so that a failure can be traced to its DBConfig entry.
				throw new DBPoolException("PoolName=" + getPoolName()
						+ "(" + e.getMessage() + ")", e);
			}
		}

		/**
		 * connectionPool에서 사용가능한 Connection을 가져온다. 사용가능한 Connection이 없는 경우, 대기상태가
		 * 되며 MAX_CONNECTION보다 적은 경우에는 Connection 객체를 생성하여 반환한다.
		 * 
		 * @return Connection 사용가능한 Connection 객체
		 * @throws DBPoolException
		 */
		public Connection getConnection() throws DBPoolException {
			Connection conn = null;
			String key = null;

			long startTimeMillis = System.currentTimeMillis();

			synchronized (this) {
				// The pool grows up to MAX_CONNECTION before any caller waits. Once full, the
				// caller wakes at least every second to check the timeout. With WAIT_TIMEOUT 3000,
				// it throws after about three empty waits.
				while (freeConnectionIndex.isEmpty()) {
					if (connectionPool.size() < MAX_CONNECTION) {
						// connection 추가
						addConnection();
					} else {
						// 대기시간 (1초마다 대기상태 확인)
						try {
							// freeConnection calls notifyAll, so a returned connection wakes
							// waiters before the second is up.
							wait(1000);
						} catch (InterruptedException ex) {
						}

						// timeout control
						long currentTimeMillis = System.currentTimeMillis();

						// The caller throws only if the list is still empty. A connection freed
						// during the last wait is taken instead.
						if ((freeConnectionIndex.isEmpty())
								&& (((currentTimeMillis - startTimeMillis) >= WAIT_TIMEOUT))) {
							throw new TimeOutException("PoolName=" + getPoolName() + "("
									+ "getConnection : " + "timeout("
									+ WAIT_TIMEOUT + ") exceed)");
						}
					}
				}

				// Free keys are taken from the tail, the end freeConnection appends to, so the
				// most recently returned connection is reused and older ones sit idle until the
				// monitor closes them on IDLE_TIMEOUT.
				key = (String) freeConnectionIndex.removeLast();
				usingConnectionIndex.addLast(key);

				conn = (Connection) connectionPool.get(key);

				try {
					// A dead connection is removed from every index by closeConnection. The
					// recursive call then takes or opens another one. This works because the
					// monitor on this pool is reentrant.
					if (conn == null || conn.isClosed()) {
						closeConnection(conn);

						conn = getConnection();
					}
				} catch (SQLException e) {
					throw new DBPoolException(e.getMessage(), e);
				}

				// 최종 스레드의 사용 시간을 가져올때 사용할 로그를 남긴다.
				timeLog.put(key, new Long(System.currentTimeMillis()));
			}

			if (isDebug) {
				log.debug("PoolName=" + getPoolName() + "("
						+ "getConnection : " + "total=" + connectionPool.size()
						+ ", " + "free=" + freeConnectionIndex.size() + ", "
						+ "using=" + usingConnectionIndex.size() + ")");
			}

			return conn;
		}

		/**
		 * connection 객체를 free 상태로 전환한다.
		 * 
		 * @param conn 사용이 끝난 connection 객체
		 * @throws DBPoolException
		 */
		public void freeConnection(Connection conn) throws DBPoolException {
			String key = null;
			long usedTime = 0L;
			long startTime = 0L;
			long endTime = 0L;

			synchronized (this) {
				// Every index and map is keyed by the connection's toString(), so only the same
				// Connection object handed out by getConnection can be returned here.
				key = conn.toString();

				usingConnectionIndex.remove(key);

				if (!freeConnectionIndex.contains(key)) {
					freeConnectionIndex.addLast(key);
				}

				// The pool keeps the rule total = free + using; any key left in neither list, or
				// in both, breaks it and raises this error.
				if (connectionPool.size() != (freeConnectionIndex.size() + usingConnectionIndex
						.size())) {
					throw new DBPoolException("PoolName=" + getPoolName() + " - "
							+ "Pool size not match!");
				}

				// timeLog holds the lend time while a connection is in use and the return time
				// while it is free. The orphan check reads the first and the idle check reads the
				// second.
				startTime = ((Long) timeLog.get(key)).longValue();
				endTime = System.currentTimeMillis();
				usedTime = endTime - startTime;

				// Zero means no sample yet, so the first return sets both the minimum and the
				// maximum.
				if (minUsedTime == 0 || (minUsedTime > usedTime)) {
					minUsedTime = usedTime;
				}

				if (maxUsedTime == 0 || (maxUsedTime < usedTime)) {
					maxUsedTime = usedTime;
				}

				totalUsedCount += 1;

				totalUsedTime += usedTime;

				// 최종 스레드의 사용 시간을 가져올때 사용할 로그를 남긴다.
				timeLog.put(key, new Long(endTime));

				if (isDebug) {
					log.debug("PoolName=" + getPoolName() + "("
							+ "freeConnection : " + "total="
							+ connectionPool.size() + ", " + "free="
							+ freeConnectionIndex.size() + ", " + "using="
							+ usingConnectionIndex.size() + ")");
				}

				notifyAll();
			}
		}

		/**
		 * Connection Pool에 Connection 객체를 추가한다.
		 * 
		 * @throws DBPoolException
		 */
		private void addConnection() throws DBPoolException {
			Connection conn = null;
			String key = null;

			conn = openConnection();
			key = conn.toString();

			// A new connection whose string key is already present replaces the stored one and is
			// not added to the free list. Another connection is opened in its place.
			if (connectionPool.containsKey(key)) {
				connectionPool.put(key, conn);

				// 최종 스레드의 사용 시간을 가져올때 사용할 로그를 남긴다.
				timeLog.put(key, new Long(System.currentTimeMillis()));

				if (isDebug) {
					log.debug("PoolName=" + getPoolName() + "("
							+ "addConnection : "
							+ "Connection Pool Key Duplicated! " + key + ")");
				}

				addConnection();
			} else {
				connectionPool.put(key, conn);

				freeConnectionIndex.addLast(key);

				// 최종 스레드의 사용 시간을 가져올때 사용할 로그를 남긴다.
				timeLog.put(key, new Long(System.currentTimeMillis()));

				if (isDebug) {
					log.debug("PoolName=" + getPoolName() + "("
							+ "addConnection : " + "total="
							+ connectionPool.size() + ", " + "free="
							+ freeConnectionIndex.size() + ", " + "using="
							+ usingConnectionIndex.size() + ")");
				}
			}
		}

		/**
		 * Connection 객체를 생성한다.
		 * 
		 * @return Connection 생성된 Connection 객체
		 * @exception DBPoolException Connection 객체 생성시 실패한 경우
		 */
		private Connection openConnection() throws DBPoolException {
			Connection conn = null;
			try {
				Class.forName(JDBC_DRIVER);

				// DriverManager's login timeout is JVM-wide, so the last pool to open a connection
				// sets it for every DriverManager caller.
				DriverManager.setLoginTimeout(LOGIN_TIMEOUT);

				conn = DriverManager.getConnection(JDBC_URI,
						JDBC_USER, JDBC_PASS);

			} catch (ClassNotFoundException ce) {
				throw new DBPoolException("PoolName=" + getPoolName() + "("
						+ ce.getMessage() + ")", ce);
			} catch (SQLException se) {
				throw new DBPoolException("PoolName=" + getPoolName() + "("
						+ se.getMessage() + ")", se);
			} catch (Exception e) {
				throw new DBPoolException("PoolName=" + getPoolName() + "("
						+ e.getMessage() + ")", e);
			}
			return conn;
		}

		/**
		 * Connection 객체를 종료한다.
		 * 
		 * @param conn 종료될 Connection 객체
		 * @exception DBPoolException Connection 객체 종료시 실패한 경우
		 */
		public void closeConnection(Connection conn) throws DBPoolException {
			synchronized (this) {
				// String.valueOf yields "null" for a null conn. Removal then finds nothing and no
				// exception is thrown.
				String key = String.valueOf(conn);
				try {
					if (conn != null && !conn.isClosed()) {
						conn.close();
					}
				} catch (SQLException e) {
					throw new DBPoolException("PoolName=" + getPoolName() + "("
							+ e.getMessage() + ")", e);
				}

				// 해당 객체를 모든 pool에서 삭제한다.
				connectionPool.remove(key);
				timeLog.remove(key);
				freeConnectionIndex.remove(key);
				usingConnectionIndex.remove(key);

				if (isDebug) {
					log.debug("PoolName=" + getPoolName() + "("
							+ "closeConnection : " + "total="
							+ connectionPool.size() + ", " + "free="
							+ freeConnectionIndex.size() + ", " + "using="
							+ usingConnectionIndex.size() + ")");
				}
			}
		}

		/**
		 * Connection 객체가 사용할 수 있는 상태인지 check하기 위해서 test query를 날려 본다.
		 * 
		 * @param conn check할 connection 객체
		 * @return boolean check결과 사용가능하면 true 또는 사용불가능하면 false
		 */
		private boolean isValid(Connection conn) {
			boolean isValid = true;
			PreparedStatement pstmt = null;
			ResultSet rs = null;

			try {
				pstmt = conn.prepareStatement(TEST_SQL);
				rs = pstmt.executeQuery();

				// The row count is ignored. Only an exception from prepare, execute or next marks
				// the connection invalid.
				rs.next();
			} catch (Exception ex) {
				isValid = false;
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (Exception ex) {
					}
				}

				if (pstmt != null) {
					try {
						pstmt.close();
					} catch (Exception ex) {
					}
				}
			}

			if (isDebug) {
				log.debug("ConnectionName=" + conn.toString()
						+ "(check connection validity:" + isValid + ")");
			}

			return isValid;
		}

		/**
		 * connectionPool관리를 위해서 HashMap을 사용한다.
		 */
		private HashMap connectionPool = new HashMap();
		/**
		 * 사용가능한 connection을 관리하기 위해 LinkedList를 사용한다.
		 */
		private LinkedList freeConnectionIndex = new LinkedList();
		/**
		 * 사용중인 connection을 관리하기 위해 LinkedList를 사용한다.
		 */
		private LinkedList usingConnectionIndex = new LinkedList();
		/**
		 * 각 Connection의 마지막 대여/반환 시각을 관리하기 위해 HashMap을 사용한다.
		 */
		private HashMap timeLog = new HashMap();

		private long totalUsedCount = 0;
		private long totalUsedTime = 0;
		private long minUsedTime = 0;
		private long maxUsedTime = 0;

		/**
		 * 접속된 Database 이름
		 */
		private String dbName;

		/**
		 * JDBC Driver 클래스 이름
		 */
		private String JDBC_DRIVER;

		/**
		 * JDBC 접속 Uri
		 */
		private String JDBC_URI;

		/**
		 * JDBC 연결 사용자 ID 와 암호
		 */
		private String JDBC_USER;
		private String JDBC_PASS;

		/**
		 * 초기에 생성하는 Connection 갯수
		 */
		private int INIT_CONNECTION;

		/**
		 * Connection 최소 갯수
		 */
		private int MIN_CONNECTION;

		/**
		 * Connection 최대 허용 갯수 (이 갯수에 도달하면 Connection이 반환되기를 기다린다.)
		 */
		private int MAX_CONNECTION;

		/**
		 * JDBC 접속시 인증 Timeout 시간
		 */
		private int LOGIN_TIMEOUT;

		/**
		 * Connection 최대 허용 갯수에 도달하여 사용할 수 있는 Connection이 없는 경우 Connection이 반환되기를
		 * 기다리는 시간 (msec). 이 시간이 지나도 사용가능한 Connection이 없으면 TimeOutException을 발생시킨다.
		 */
		private int WAIT_TIMEOUT;

		/**
		 * 사용후 반환되었으나 지정된 시간이 지나면 Connection을 종료한다. (msec)
		 */
		private long IDLE_TIMEOUT;

		/**
		 * Connection이 반환되지 않고 사용되는 최대 시간(msec). 이 시간 이상 반환되지 않으면 경고 로그를 남긴다.
		 */
		private long ORPHAN_TIMEOUT;

		/**
		 * Pool Monitoring 주기 (msec)
		 */
		private long PERIOD_OF_MONITOR;

		/**
		 * Connection의 유효성 검사를 위해 테스트로 날릴 SQL 문
		 */
		private String TEST_SQL;

		/**
		 * log
		 */
		private Logger log = LoggerFactory.getLogger(this.getClass());

		/**
		 * 최초 loggerLevel 이 debug 이고 debug 를 허용하는지 확인한다.
		 */
		private final boolean isDebug = log.isDebugEnabled() ? true : false;

		/**
		 * PoolMonitor Class connection pool의 상태를 주기적으로 점검
		 */
		class PoolMonitor extends Thread {

			/**
			 * log
			 */
			private Logger log = LoggerFactory.getLogger(this.getClass());

			/**
			 * Pool Config 정보를 출력한다.
			 */
			private void logPoolConfig() {
				StringBuffer logTxt = new StringBuffer();

				logTxt.append("\n================================================\n");
				logTxt.append("       Connection ").append(name).append(" POOL CONFIG\n");
				logTxt.append("------------------------------------------------\n");
				logTxt.append(" DataBase \t: ").append(dbName).append("\n");
				logTxt
						.append(" INIT_CONNECTION \t: ").append(INIT_CONNECTION)
						.append("\n");
				logTxt
						.append(" MIN_CONNECTION \t: ").append(MIN_CONNECTION)
						.append("\n");
				logTxt
						.append(" MAX_CONNECTION \t: ").append(MAX_CONNECTION)
						.append("\n");
				logTxt.append(" LOGIN_TIMEOUT \t: ").append(LOGIN_TIMEOUT)
						.append(" sec\n");
				logTxt.append(" WAIT_TIMEOUT \t: ").append(WAIT_TIMEOUT)
						.append(" msec\n");
				logTxt
						.append(" IDLE_TIMEOUT \t: ").append(IDLE_TIMEOUT)
						.append(" msec\n");
				logTxt.append(" ORPHAN_TIMEOUT \t: ").append(ORPHAN_TIMEOUT)
						.append(" msec\n");
				logTxt.append(" PERIOD_OF_MONITOR \t: ").append(
						PERIOD_OF_MONITOR).append(" msec\n");
				logTxt
						.append("================================================");

				log.info(logTxt.toString());
			}

			/**
			 * Pool Status 정보를 출력하고 사용 통계를 초기화한다.
			 */
			private void logPoolStatus() {
				StringBuffer logTxt = new StringBuffer();

				// The pattern uses hh, a 12-hour clock with no AM/PM marker.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy.MM.dd hh:mm:ss"); // 현재 시간 구하기
				Date currDate = new Date();
				String currTime = sdf.format(currDate);

				long avgUsedTime = 0;

				// This avoids division by zero in a period with no returns. For example, 5 returns
				// over 1200 msec give an average of 240.
				if (totalUsedCount != 0) {
					avgUsedTime = totalUsedTime / totalUsedCount;
				}

				logTxt.append("\n================================================\n");
				logTxt.append("       Connection ").append(name).append(" POOL STATUS\n");
				logTxt.append("------------------------------------------------\n");
				logTxt.append(" Current Time : ").append(currTime).append("\n");
				logTxt
						.append(" Total Connection \t: ").append(
								connectionPool.size()).append("\n");
				logTxt
						.append(" Free  Connection \t: ").append(
								freeConnectionIndex.size()).append("\n");
				logTxt.append(" Using Connection \t: ").append(
						usingConnectionIndex.size()).append(
						"\n");
				logTxt.append(" Used Count for POM \t: ").append(totalUsedCount)
						.append("\n");
				logTxt.append(" Used Time for POM \t: ").append(totalUsedTime)
						.append(" msec\n");
				logTxt.append(" Minimum Used Time \t: ").append(minUsedTime)
						.append(" msec\n");
				logTxt.append(" Maximum Used Time \t: ").append(maxUsedTime)
						.append(" msec\n");
				logTxt.append(" Average Used Time \t: ").append(avgUsedTime)
						.append(" msec\n");
				logTxt.append("================================================");

				log.info(logTxt.toString());

				// The counters are reset so that each status covers only one monitor period.
				totalUsedCount = 0;
				totalUsedTime = 0;
				minUsedTime = 0;
				maxUsedTime = 0;
			}

			/**
			 * 해당 connectionPool에 대해 Monitoring 을 수행한다.
			 * 
			 * @see java.lang.Runnable#run()
			 */
			public void run() {
				String key = null;
				Connection conn = null;

				// config 정보 출력
				logPoolConfig();

				// The monitor runs until the JVM exits. Interrupts only cut a sleep short.
				while (true) {
					synchronized (DBConnectionPool.this) {
						logPoolStatus();
					}

					// Monitoring 주기만큼 대기
					try {
						Thread.sleep(PERIOD_OF_MONITOR);
					} catch (InterruptedException ex) {
					}

					// The checks read and change the pool's lists and maps, so they hold the pool lock as
					// getConnection and freeConnection do.
					synchronized (DBConnectionPool.this) {
						// 아래 작업은 해당 pool의 connection List를 점검하여 정상적인 Connection
						// 객체인지 check하고
						// 만약 비정상적인 객체라면 close()를 수행한다.
						int totalCheck = freeConnectionIndex.size();
						int checkCount = 0;

						// The list shrinks as connections are closed. The loop stops after at most
						// totalCheck + 1 steps, so connections added during the pass are not checked
						// endlessly.
						for (int i = 0; i < freeConnectionIndex.size()
								&& checkCount++ <= totalCheck; ++i) {
							long currMills = System.currentTimeMillis();

							key = (String) freeConnectionIndex.get(i);

							conn = (Connection) connectionPool.get(key);

							// check for idle timeout
							if ((currMills - ((Long) (timeLog.get(key)))
									.longValue()) >= IDLE_TIMEOUT) {
								try {
									closeConnection(conn);

									// Removing the current key shifts later entries left. Stepping
									// back keeps the next key from being skipped.
									--i;
								} catch (DBPoolException ex) {
									log.error(ex.toString(), ex);
								}

								// 최소 connection 갯수 유지
								if (connectionPool.size() < MIN_CONNECTION) {
									try {
										addConnection();
									} catch (DBPoolException ex) {
										log.error(ex.toString(), ex);
									}
								}
							} else {
								if (!isValid(conn)) {
									/*
									 * Connection이 비정상적이면 해당 connection을 close하고 pool에서
									 * 삭제한다. 그리고 새로운 connection을 생성하여 pool에 추가한다.
									 */
									try {
										closeConnection(conn);
										--i;

										addConnection();
									} catch (DBPoolException ex) {
										log.error(ex.toString(), ex);
									}
								}
							} // end of if ((currMills - ((Long)
						} // for()

						// orphan check
						for (int i = 0; i < usingConnectionIndex.size(); ++i) {
							long currMills = System.currentTimeMillis();

							key = (String) usingConnectionIndex.get(i);

							if ((currMills - ((Long) (timeLog.get(key)))
									.longValue()) >= ORPHAN_TIMEOUT) {
								log.warn("PoolName=" + getPoolName() + "("
										+ key + " not released for "
										+ ORPHAN_TIMEOUT + "msec)");
							}
						}
					}

				} // end of while (true)
			}
		}

	}

	/**
	 * DBPoolManager 생성자
	 * 
	 * @throws DBPoolException
	 * @exception DBPoolException configuration 내용이 잘못된 경우
	 */
	private DBPoolManager() throws DBPoolException {
		init();
	}

	/**
	 * DBPoolManager의 instance를 반환한다. DBPoolManager는 singleton으로 구현되어 있으며 생성된
	 * instance를 반환한다.
	 * 
	 * @return DBPoolManager DBPoolManage 객체
	 * @throws DBPoolException
	 * @exception DBPoolException configuration 내용이 잘못된 경우
	 */
	public static DBPoolManager getInstance() throws DBPoolException {
		// Double-checked creation builds the pools only once. clients counts every call, including
		// calls made after creation.
		if (poolMgr == null) {
			synchronized (DBPoolManager.class) {
				if (poolMgr == null) {
					poolMgr = new DBPoolManager();
				}
			}
		}
		++clients; 
		return poolMgr;
	}

	/**
	 * connection pool을 초기화한다.
	 * 
	 * @throws DBPoolException
	 * @exception DBPoolException configuration 내용이 잘못된 경우
	 */
	private void init() throws DBPoolException {
		DBConnectionPool connectionPool = null;

		BaseConfig baseConfig = null;

		DBConfig[] dbConfigs = null;

		try {
			baseConfig = ConfigManager.getInstance().getBaseConfig();

			dbConfigs = baseConfig.getDBConfigs();

			// One pool is built per DBConfig, keyed by its name. The first failure stops
			// construction and is rethrown as DBPoolException.
			for (int i = 0; i < dbConfigs.length; ++i) {
				String poolName = dbConfigs[i].getName();

				connectionPool = new DBConnectionPool(poolName);

				pools.put(poolName, connectionPool);

			}
		} catch (Exception e) {
			throw new DBPoolException(e.getMessage(), e);
		}
	}

	/**
	 * 해당하는 pool에서 connection 객체를 받아온다.
	 * 
	 * @param name pool의 이름
	 * @return Connection 사용가능한 Connection 객체
	 * @throws DBPoolException
	 * @exception DBPoolException configuration 내용이 잘못된 경우
	 */
	public Connection getConnection(String name) throws DBPoolException {
		// An unknown pool name returns null instead of throwing. freeConnection and
		// closeConnection do nothing for an unknown name.
		DBConnectionPool pool = (DBConnectionPool) pools.get(name);
		if (pool != null) {
			return pool.getConnection();
		}
		return null;
	}

	/**
	 * 해당하는 connection 객체를 해당 pool에 free 상태로 전환한다.
	 * 
	 * @param name pool의 이름
	 * @param conn 사용이 끝난 connection 객체
	 * @throws DBPoolException
	 * @exception DBPoolException configuration 내용이 잘못된 경우
	 */
	public void freeConnection(String name, Connection conn)
			throws DBPoolException {
		DBConnectionPool pool = (DBConnectionPool) pools.get(name);
		if (pool != null) {
			pool.freeConnection(conn);
		}
	}

	/**
	 * 해당하는 connection 객체는 종료한다.
	 * 
	 * @param name pool의 이름
	 * @param conn 사용이 끝난 connection 객체
	 * @throws DBPoolException
	 * @exception DBPoolException configuration 내용이 잘못된 경우
	 */
	public void closeConnection(String name, Connection conn)
			throws DBPoolException {
		DBConnectionPool pool = (DBConnectionPool) pools.get(name);
		if (pool != null) {
			pool.closeConnection(conn);
		}
	}

	/**
	 * test
	 * 
	 * @param args arguments
	 */
	public static void main(String[] args) {
		try {
			// Building the instance opens every configured pool and starts its monitor, so this
			// serves as a configuration check.
			ConfigManager.makeInstance(null);
			DBPoolManager.getInstance();

		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}

}

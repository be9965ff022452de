package com.ralnoro.SpdsMgr;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.swing.JLabel;

/**
 * ServUtil handles the name server connection, the library info lookup and
 * the user validation against an SPD Server. After calling connect(), verify
 * that the connection was successful with connectionFailed().
 */
public class ServUtil
{

	//**********************
	//*** Public Methods ***
	//**********************

	/**
	 *	ServUtil - creates an unconnected instance
	 */
	public ServUtil()
	{
		initializeServUtil();	
	}

	/**
	 * This resets connection state. -1 marks ports and the pid as unknown. errorTxt, nmsrvPortNum
	 * and sslFlags are left as they are.
	 */
	private void initializeServUtil()
	{
		hostname = null;
	    sock = null;
		input = null;
    	output = null;

		spdsSock = null;
		spdsInput = null;
    	spdsOutput = null;

		oper = null;
		gridOper = null;
	
		magic = 0;
		spdsMagic = 0;
		infoMagic = 0;

		userName = null;
		groupName = null;
			
		spdsPortNum = -1;
		operPortNum = -1;
		rllPid = -1;
		rllOperPort = -1;
		operNodeName = null;
		operDomPath = null;
		userToken = null;
		gridMgrHost = null;
		gridMgrPort = -1;
  		
		aclSpecial = false;
	}

	/**
	 *  Connect to the Name Server and get the magic number
	 *  @param hstNm - host name
	 *  @param dialog - connection info
	 *  @param statusField - status label (not used)
	 */
	public void connect( String hstNm,
						 SpdsConnectDialog dialog,
						 JLabel statusField )
	{
		nmsrvPortNum = dialog.getPort();
		String domain = dialog.getDomain();
		
		if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
		{
			DiagDialog.writeln(
				"ServUtil.connect() - Connect Server domain=\"" +
				domain + "\" port=" + nmsrvPortNum );
		}		

  		// get connection to server, attempt to get magic number
  		this.connectNameServer( hstNm, nmsrvPortNum );
  
  		// attempt a sequence of calls to the server, if successful then
  		//		the connection is good.
		if ( false == connectionFailed() )
		{
			if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
			{
			  	DiagDialog.writeln(
					"ServUtil.connect() - name server connection successful" );
			}
				
			// Do LIB NAME_INFO
			sslFlags = doLibNameInfo( domain );
					
			if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
			{
				DiagDialog.writeln( "" );
				DiagDialog.writeln(
					"ServUtil.connect() - return from doLibNameInfo()" );
				DiagDialog.writeln( "   SSL Flags=" + sslFlags );
			}
		}

  		// determine status, set diag message,  

		if ( connectionFailed() )
		{
			// connectionFailed() is also true when doLibNameInfo() closed the socket after a write
			// or reply error. errorTxt is set on every path that reaches this branch.
			String tmpTxt = new String( "Connection failed. " );
			SpdError.showError( tmpTxt + "\n" + errorTxt + "\n" +
								"Verify port number" );
			condLog( tmpTxt );
			condLog( "    " + errorTxt );
  		}
		else 
		{
			if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
			{
				DiagDialog.writeln( "" );
				DiagDialog.writeln(
					"ServUtil.connect() - doLibNameInfo() successful." );
			}
				
			String nodeName = getOperNodeName();
			String domainPath = getOperDomPath();
			long operPort = getOperPortNum();
			
			if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
			{
				DiagDialog.writeln( "Connecting to Server nodename=\"" + 
									nodeName + "\" domainpath=\"" + domainPath + "\"" + 
									" OperPort: " + operPort );
			}
			
			String tmpTxt = null;
			String errTxt = null;

			// There are at most two passes. The loop leaves by break once both OperUtil objects
			// report no error after init. It returns from connect() when SSL is refused, when
			// validation fails, or when the second pass fails.
			for ( int retries = 2; retries > 0; retries-- ) {

				// retries counts down from 2, so the log shows attempts 1 and 2.
				condLog( "#### Attempting login number " + ( 3 - retries ) );
				
				// Both objects go to the node and port from the LIBNAME_INFO8 reply.
				oper = new OperUtil( nodeName, (int)operPort );
				gridOper = new OperUtil( nodeName, (int)operPort );

				boolean sslOK = oper.verifySpdsSSL( sslFlags );
				if ( DiagDialog.getOption( DiagDialog.SSL_TRACE ) )
				{
					DiagDialog.writeln( "" );
					DiagDialog.writeln( "OperUtil.verifySpdsSSL() returned " + sslOK );
				}
				if ( !sslOK )
				{
					oper.close();
					if ( null != sock )
						close();
					
					// Only verifySpdsSSL() may have shown a message on this path. connect() shows
					// none here.
					return;
				}

				sslOK = gridOper.verifySpdsSSL( sslFlags );
				if ( !sslOK )
				{
					gridOper.close();
					if ( null != sock )
						close();
					
					return;
				}
				if ( DiagDialog.getOption( DiagDialog.SSL_TRACE ) )
				{
					DiagDialog.writeln( "" );
					DiagDialog.writeln( "OperUtil.verifySpdsSSL() returned " + sslOK );
				}
				if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
				{
					DiagDialog.writeln( ( null == oper ) ? "    NULL oper" : "    non-null oper" );
					DiagDialog.writeln( ( null == gridOper ) ? "    NULL gridOper" : "    non-null gridOper" );
				}			

				// skip validation if OperUtil reported an error
				if ( false == oper.errorOccurred() )
				{
					if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
						DiagDialog.writeln( "    Attempting to validate user/password. Iteration: " + retries );

					// Validation opens its own socket to the SPD Server and closes it before
					// returning.
					if ( false == validateUserPass( dialog ) )
					{
						tmpTxt = new String( "User/Password validation failed. " );
						SpdError.showError( tmpTxt );
						condLog( "*** " + tmpTxt );
						if ( null != oper )
							condLog( "    " + oper.getErrorTxt() );				
					
						return;
					}
				}
				
				if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
				{
					logPrint( "OperUtil construction complete" );
				}
				
				// skip init if either OperUtil reported an error
				if ( (false == oper.errorOccurred()) &&
					 (false == gridOper.errorOccurred()) )
				{	
					String usrStr = dialog.getUsername();
					String pwdStr = dialog.getPassword();
					String grpStr = dialog.getGroup();
		
					// The first pass sends Oper Init in big-endian order and the second in
					// little-endian order. This is the only thing that changes between the two
					// passes.
					boolean bigEndian = ( retries == 2 ? true : false );
					
					if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
					{
						DiagDialog.writeln(
								"Oper Init" + " user=\"" + usrStr +
								"\" pwd=\"****\" grp=\"" +
								grpStr + "\"" );
						DiagDialog.writeln( "Trying as BigEndian: " + bigEndian );
					}
	
					// Both objects are initialized with the same credentials and byte order.
					oper.doOperInit( usrStr, pwdStr, grpStr,
								dialog.getSpecial(), bigEndian );
									 
					gridOper.doOperInit( usrStr, pwdStr, grpStr,
								dialog.getSpecial(), bigEndian );
									 
					userName = usrStr;
					groupName = grpStr;
				}
				
				// The loop ends only when neither object reports an error.
				if ( false == oper.errorOccurred() )
					if ( false == gridOper.errorOccurred() )
						break;
				
				// After the first pass fails, both OperUtil objects are closed so the next pass
				// can build fresh ones to the same node and port.
				if ( retries == 2 )
				{
					tmpTxt = new String( "Connection (Oper Init) failed." );
					errTxt = oper.getErrorTxt();
					oper.close();
					gridOper.close();
				}

				// On the second pass errTxt still holds the text saved on the first pass, because
				// errTxt is assigned only when retries is 2.
				if ( 1 == retries )
				{
					// The comparison ignores case, so it matches the "Connection Refused" text set
					// by the connect methods.
					if ( errTxt.equalsIgnoreCase( "connection refused" ) )
					{
						errTxt = errTxt + "\n" +
								 "Verify port and/or domain are correct";
								 
						if ( null != sock )
							close();
					}
					SpdError.showError( tmpTxt + "\n" + errTxt );
					condLog( "*** " + tmpTxt );
					condLog( "    " + errTxt );	
						
					return;
				}
			}
			
			if ( DiagDialog.getOption( DiagDialog.GRID_INIT ) ||
				 DiagDialog.getOption( DiagDialog.CONNECTION ) )
			{
				DiagDialog.writeln( "Is a grid node. GridMgr=\"" +	
					getGridMgrHost() + " Port=" +
					getGridMgrPort() );
			}
			
			if ( isGridNode() ) 
				condLog( "Is a grid node. GridMgr=\"" +	
							getGridMgrHost() + " Port=" +
							getGridMgrPort() );
			else
				condLog( "Is NOT a grid node." );
					 
			condLog( "Set User=\"" + dialog.getUsername() + "\" domainpath=\"" + 
					 domainPath + "\"" );

			// get RLL Port and PID info, available in SPDS 4.4.2 or later.
			int rv[] = oper.doGetRllInfo();
			if ( null != rv ) {
				rllPid = rv[0];
				rllOperPort = rv[1];
				condLog( "Getting RLL Info Succeeded.\n" +
						 "    RLL Pid: " + rllPid + " RLL PortNum: " + rllOperPort );
			}
			else
				condLog( "*=*=*=*=* WARNING *=*=*=*=*\n" +
					     "Pre-4.4.2 SPD Server. No RLL Port Info." );
		}
	}

	/**
	 *  Connect to the specified hostname on the specified port.
	 */
  	private void connectNameServer( String m_hostname, int port )
	{
		hostname = m_hostname;
		errorTxt = null;
		int len = 4, bytesRead = 0;

		//
		// Attempt to create socket connection
		//
		try
		{
    		sock = new Socket( hostname, port );
   		}
		catch ( UnknownHostException e )
		{
			errorTxt = new String( "Check hostname spelling" );
			condLog( "*** ERROR *** " + errorTxt );
			sock = null;	
		}  
		catch ( ConnectException e )
		{
			errorTxt = new String( "Connection Refused" );
			condLog( "*** ERROR *** " + errorTxt );
			sock = null;	
		}
		catch ( NoRouteToHostException e )
		{
			errorTxt = new String( "Connection attempt timed out" );
			condLog( "*** ERROR *** " + errorTxt );
			sock = null;	
		}
		catch ( IOException e )
		{
			errorTxt = new String( "IO Exception" + e );
			condLog( "*** ERROR *** " + errorTxt );
			sock = null;	
		}

		// A failed connect leaves sock null, which is what connectionFailed() reports. errorTxt
		// holds the reason.
		if ( sock == null )
		{
		    return;
		}
		
		if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
		{
			DiagDialog.writeln( "ServUtil.conectServer - Server Connected: " + sock );
  			DiagDialog.writeln( "    IsConnectedFlag: " + sock.isConnected() );
		}
	
		//
		// Attempt to get Input and Output streams
		//
    	try
		{
	      	input = sock.getInputStream(); 
      		output = sock.getOutputStream();

		    if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
			{
				DiagDialog.writeln( "    obtained input stream" );
           	 	DiagDialog.writeln( "    obtained output stream" );
			}

			byte []buf = new byte[ len ];

			int prevSocketTimeout = sock.getSoTimeout();
			// The 5-second limit covers only the magic-number read. The old timeout is put back
			// once the read returns.
			sock.setSoTimeout( 5000 ); // 5 seconds timeout
			
  			if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
			{
				DiagDialog.writeln( "ServUtil.connectServer() - Waiting for magic number: " + len );
			}

			try
			{
				// A single read may return fewer than 4 bytes, and that is treated as a failure.
				// It returns -1 if the server closed the connection.
				bytesRead = input.read( buf, 0, len );
			}
			catch ( SocketTimeoutException sto )
			{
				errorTxt = new String( "Connection Time Out" );
				condLog( "*** ERROR *** " + errorTxt );
				this.close();
				return;
			}
			
			sock.setSoTimeout( prevSocketTimeout );

    		if ( len == bytesRead )
			{
				for ( int i = 0; i < len; i++ )
				{
					// The four bytes are joined high byte first, so 01 02 03 04 gives 0x01020304 =
					// 16909060. This adds onto the current value, which is 0 only after
					// construction or close().
					magic = ( magic << 8 ) + ( buf[i] & 0xFF );
				}
  
				// We have a successful connection
  				if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
				{
					DiagDialog.writeln( "    Magic number received: " +
				    			magic + "  0x" + Long.toHexString(magic) );
				}
			}
   	 	 	else 
			{
				errorTxt = new String(
						"Reading magic number, expected " + len +
	 					" bytes received " + bytesRead );
    			condLog( "*** ERROR *** " + errorTxt );	
				this.close();	
			}
		}
    	catch ( IOException e )
		{
			errorTxt = new String( "Connection Failed processing ACK" );
    		condLog( "*** ERROR *** " + errorTxt );
			this.close();	
		}
	    return;
	}
  
	/**
	 * @return boolean - whether sock is null or not
	 */
	public boolean connectionFailed( )
	{
		// Only the name server socket counts here. The SPD Server socket is not considered.
		return null == sock;
	}
  
	/**
	 * @return String - error message
	 */
	public String getErrorTxt( )
	{
    	return errorTxt;
	}

	/**
	 * @return long - magic number
	 */
	public long getMagic( )
	{
    	return magic;
	}

	/**
	 * @return String - host name
	 */
	public String getNmSrvHostname()
	{
		return hostname;
	}

	/**
	 * @return long - name server port number
	 */
	public long getNmSrvPortNum()
	{
		return nmsrvPortNum;
	}

	/**
	 * @return long - SSL Flags
	 */
	public long getSSLFlags()
	{
		return sslFlags;
	}

	/**
	 * @return long - operator's port number
	 */
	public long getOperPortNum()
	{
		return operPortNum;
	}

	/**
	 * @return long - RLL's operator port number
	 */
	public long getRllOperPortNum()
	{
		return rllOperPort;
	}

	/**
	 * @return long - RLL's pid number
	 */
	public long getRllPidNum()
	{
		return rllPid;
	}

	/**
	 * @return String - operator nodename
	 */
	public String getOperNodeName()
	{
		return operNodeName;
	}

	/**
	 * @return String - operator domain path
	 */
	public String getOperDomPath()
	{
		return operDomPath;
	}

	/**
	 * @return String - users/groups validated
	 */
	public String getUserPass()
	{
		return userToken;
	}

	/** 
	 * @return OperUtil - the OperUtil object, null if not connected
	 */
	public OperUtil getOper( )
	{
		// This returns null after close(), because close() clears sock.
		return ( false == connectionFailed() ? oper : null );
	}

	/** 
	 * @return OperUtil - the grid OperUtil object, null if not connected
	 */
	public OperUtil getGridOper( )
	{
		return ( false == connectionFailed() ? gridOper : null );
	}

  	/**
	 * @return String - username
	 */
	public String getUsername()
	{
		return userName;
	}

	/**
	 * @return String - groupname
	 */
	public String getGroupname()
	{
		return groupName;
	}

	/**
	 * @return boolean - if we are connected to a grid node
	 */
	public boolean isGridNode()
	{
		return ( null != gridMgrHost && -1 != gridMgrPort );
	}

	/**
	 * @return String - grid manager host
	 */
	public String getGridMgrHost()
	{
		return ( null != gridMgrHost ? new String( gridMgrHost ) : null );
	}

	/**
	 * @return int - grid manager port
	 */
	public int getGridMgrPort()
	{
		return (int)gridMgrPort;
	}

	/**
	 * @return String - name used to identify grid manager
	 */
	public String getGridMgrName()
	{
		// This returns the group name given at login.
		return groupName;
	}

	/**
	 * @return byte[] - the bytes that represent the token
	 */
	public byte[] getUserToken()
	{
		// The token is 17 bytes. Bytes 0-7 hold the user name and bytes 8-15 the group name, each
		// padded with spaces or cut to 8. Byte 16 is 0x10, or 0x14 when aclSpecial is set. It
		// needs a user and group name that are not null, which are stored in connect() only when
		// Oper Init is attempted.
		byte[] token = new byte[17];
		packChar( userName, token,  0 /*offset*/, 8 /*len*/ );
		packChar( groupName, token, 8 /*offset*/, 8 /*len*/ );
		token[16] = PS_TOKEN_BASE;
		
		if ( this.aclSpecial )
			token[16] |= PS_TOKEN_ACLSPEC;
	
		return token;
	}

	/** --------------------------------------------------------------
     * doLibNameInfo
	 * Look up the libname and store the domain path, node name and
	 * ports reported by the name server.
	 * @param libName - library (domain) name
	 * @return long - SSL flags from the reply, 0 on error
	 */
  	public long doLibNameInfo( String libName ) 
	{
		SpdsCrypt crypt =  new SpdsCrypt();
		
		if ( connectionFailed() ) 
		{
	    	logPrint( "*** INT ERROR *** socket not available in doLibNameInfo" );
		    return 0;
		}

  		if ( DiagDialog.getOption( DiagDialog.CONNECTION ) ) 
		{
	   		DiagDialog.writeln( "" );
	    	DiagDialog.writeln( "----------- ServUtil.doLibNameInfo() - DOING LIBNAME INFO8 ---------------------" );
			DiagDialog.writeln( "    Libname=\"" + libName + "\"" );
			DiagDialog.writeln( "" );
		}

    	/* ************************************************************** *
    	 * Compose LIBNAME_INFO8 Msg Packet for encryption                *
    	 * ************************************************************** */
		int msgLen = 24 + libName.length();
  		byte[] msgPacket = new byte[ msgLen ];

	    // Pack the magic number
	    int offset = packLong( magic, msgPacket, 0, 4 );

		// Pack libname
		offset = packString( libName.toUpperCase(), msgPacket, offset );

		// A null string packs as a zero length field with no bytes after it.
		offset = packString( null, msgPacket, offset ); //machine
		offset = packString( null, msgPacket, offset ); //engine
		offset = packString( null, msgPacket, offset ); //host
		offset = packString( null, msgPacket, offset ); //dsname

    	/* ************************************************************** *
    	 * Compose Message Header (LIBNAME_INFO8)                         *
    	 * ************************************************************** */
		byte[] msgHdr = composeMsgHdr( ReplyMsg.LIBNAME_INFO8_METH, msgLen, "METH" );
	
		condBufPrint( "Pre-Header", msgHdr );
		condBufPrint( "Pre-Packet", msgPacket );

		byte[] encbuf = crypt.encrypt( msgPacket );

		condBufPrint( "Pos-Header", msgHdr );
		condBufPrint( "Enc-Buffer", encbuf );

    	/* ************************************************************** *
    	 * Write Message to server                *
    	 * ************************************************************** */
  		try 
		{
	    	//write header
	    	output.write( msgHdr, 0 /*offset*/, msgHdr.length );
			if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
			{
				DiagDialog.writeln( "    wrote " + msgHdr.length + " bytes" );
				DiagDialog.writeln( "Packet length to write " + encbuf.length );
			}
			
		    output.write( encbuf, 0 /*offset*/, encbuf.length ); 

			if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
			{
				DiagDialog.writeln( "Sent LIBNAME_INFO8 Msg len=" + encbuf.length );
			}
		
   		}
  		catch ( IOException ioe ) 
		{
			errorTxt = new String( "IO Exception writing LIBNAME_INFO8 msg: " ) + ioe;
			logPrint( "*** ERROR *** " + errorTxt );
			this.close();
			return 0;
		}

    	/* ************************************************************** *
    	 * Read / Parse reply                                            *
    	 * ************************************************************** */
  		ReplyMsg reply = new ReplyMsg( true );
    	int rc = reply.getReply( input );
    	if ( rc < 0 ) 
    	{
			errorTxt = new String(
				"Invalid Reply Msg: " + rc );
			logPrint( "*** ERROR *** " + errorTxt );
			this.close();
			return 0;
    	}

		if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
		{
			DiagDialog.writeln(
				"    Msg Id:       " + reply.id );
			DiagDialog.writeln(
				"    Msg Len:      " + reply.len );
	    	DiagDialog.writeln(
				"    Msg Name:     " + new String( reply.name ) );
			DiagDialog.writeln(
				"    Msg RCode:    " + reply.rcode );
			DiagDialog.writeln(
				"    Msg RClass:   " + reply.rclass );
			condBufPrint( "Decrypt Reply Msg ", reply.decbuf );
		}

		// Fields must be read in reply order, because each unpack advances the position. The port
		// numbers set here are read later by connect() and validateUserPass().
		operDomPath = reply.unpackNextString();
		operNodeName = reply.unpackNextString();
		spdsPortNum = reply.unpackNextLong(4);
		String options = reply.unpackNextString();
		String ropts = reply.unpackNextString();
		infoMagic = reply.unpackNextLong(4);
		String owner = reply.unpackNextChar(8);
		long odbc = reply.unpackNextLong(4);
		operPortNum = reply.unpackNextLong(4);
		long perf = reply.unpackNextLong(4);
		long backup = reply.unpackNextLong(4);
		long flag = reply.unpackNextLong(4);
		long ssl = 0;

		// reply ids 142 (5.2) and 147 (5.3) carry extra fields
		if ( ReplyMsg.LIBNAME_INFO8_V52_REPL == reply.id  ||
			 ReplyMsg.LIBNAME_INFO8_V53_REPL == reply.id ) 
		{
			// These values are read only to move past them to the fields that follow.
			reply.unpackNextLong(4);
			reply.unpackNextLong(4);
			String hdfscfg = reply.unpackNextString();
			reply.unpackNextString();
			reply.unpackNextString();
			reply.unpackNextString();
			reply.unpackNextString();
			reply.unpackNextString();
			if ( ReplyMsg.LIBNAME_INFO8_V53_REPL == reply.id )
			{
				hdfscfg = reply.unpackNextString(); 
				ssl = reply.unpackNextLong(4);		
			}
		}
		
		if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
		{
			String ver = "   Reply Version: ";
			if ( ReplyMsg.LIBNAME_INFO8_V52_REPL == reply.id )
				ver = ver + "5.2";
			else if ( ReplyMsg.LIBNAME_INFO8_V53_REPL == reply.id )
				ver = ver + "5.3";
			else
				ver = ver + "Pre 5.2";
			
			DiagDialog.writeln( ver );
			DiagDialog.writeln( "    pathname=\"" + operDomPath + "\"" );
			DiagDialog.writeln( "    nodename=\"" + operNodeName + "\"" );
			DiagDialog.writeln( "    port=" + spdsPortNum );
			DiagDialog.writeln( "    options= \"" + options + "\"" );
			DiagDialog.writeln( "    roptions=\"" + ropts + "\"" );
			DiagDialog.writeln( "    magic=   " + infoMagic );
			DiagDialog.writeln( "    owner=   \"" + owner + "\"" );
			DiagDialog.writeln( "    odbc=    " + odbc );
			DiagDialog.writeln( "    operPort=" + operPortNum );
			DiagDialog.writeln( "    perf=    " + perf );
			DiagDialog.writeln( "    backup=  " + backup );
			DiagDialog.writeln( "    flag=    " + flag );
			DiagDialog.writeln( "    ssl=     " + ssl );
		}
		
		// Replies that are neither id 142 nor id 147 carry no SSL field and return 0.
		return ssl;
  	}

	/** --------------------------------------------------------------
     * verifySpdsSSL
	 * Check the SSL flags of the SPD Server and, when needed, send the
	 * SSL_ACK message asking for a non-SSL connection.
	 * @param sFlags - flags coming from Libname info
	 * @param sslMagic - magic number packed into the SSL_ACK message
	 * @return boolean - verify successful
	 */
	public boolean verifySpdsSSL( long sFlags, long sslMagic )
	{
		SpdsCrypt crypt =  new SpdsCrypt();
		
		if ( DiagDialog.getOption( DiagDialog.SSL_TRACE ) )
		{
	   		DiagDialog.writeln( "" );
	    	DiagDialog.writeln( "ServUtil.verifySpdsSSL() with SSL_FLAGS=" + sFlags );
		}

		// There are three outcomes. Two flag values succeed without sending anything,
		// SSL_ENCRYPT_YES fails, and every other value sends the SSL_ACK.
		if ( sFlags == ReplyMsg.SSL_NOT_SUPPORTED || sFlags == ReplyMsg.SSL_ENCRYPT_NO )
		{
			if ( DiagDialog.getOption( DiagDialog.SSL_TRACE ) )
			{
	   			DiagDialog.writeln( "" );
	    		DiagDialog.writeln( "----------- ServUtil.verifySpdsSSL() - Encrypt not supported ---------------------" );
			}
			return true;
		}
		else if ( sFlags == ReplyMsg.SSL_ENCRYPT_YES )
		{
			if ( DiagDialog.getOption( DiagDialog.SSL_TRACE ) )
			{
	   			DiagDialog.writeln( "" );
	    		DiagDialog.writeln( "----------- ServUtil.verifySpdsSSL() - Encrypt required. (but we can't)---------------------" );
			}
			SpdError.showError( "Unable to connect. SSL connection is required by this server." );
			return false;
		}
		
   		if ( DiagDialog.getOption( DiagDialog.SSL_TRACE ) )
		{
	   		DiagDialog.writeln( "" );
	    	DiagDialog.writeln( "----------- ServUtil.verifySpdsSSL() - DOING SSL-ACK ---------------------" );
		}

    	/* ************************************************************** *
    	 * Compose SSL_ACK Msg Packet for encryption                      *
    	 * ************************************************************** */
		String ackStr = "SSL__ACK";
		long desiredSSL = 0;
		// The packet is 16 bytes: the 8-character ack string, the 4-byte magic number and the
		// 4-byte SSL level.
		int msgLen = ackStr.length() + 4 + 4;
  		byte[] msgPacket = new byte[ msgLen ];

		// pack the ACK message
		int offset = 0;
		offset = packChar( ackStr.toUpperCase(), msgPacket, offset, ackStr.length() );

		// Pack the magic number
		offset = packLong( sslMagic, msgPacket, offset, 4 );

		// Pack the desiredSSL level
		offset = packLong( desiredSSL, msgPacket, offset, 4 );

		byte[] encbuf = crypt.encrypt( msgPacket );

		condBufPrint( "SSL Clear-Buffer", msgPacket );
		condBufPrint( "SSL Enc-Buffer", encbuf );

    	/* ************************************************************** *
    	 * Write Encrypted SSL_ACK to SERVER                                    *
    	 * ************************************************************** */
  		try 
		{
			if ( DiagDialog.getOption( DiagDialog.SSL_TRACE ) )
			{
				DiagDialog.writeln( "Sending SSL_ACK Msg len=" + encbuf.length );
			}

			// The SSL_ACK goes out on the SPD Server socket with no message header, so
			// connectSPDS() must have run first.
			spdsOutput.write( encbuf, 0 /*offset*/, encbuf.length ); 

			if ( DiagDialog.getOption( DiagDialog.SSL_TRACE ) )
			{
				DiagDialog.writeln( "Sent SSL_ACK Msg len=" + encbuf.length );
			}
		
   		}
  		catch ( IOException ioe ) 
		{
			errorTxt = new String( "IO Exception writing SSL_ACK msg: " ) + ioe;
			logPrint( "*** ERROR *** " + errorTxt );
			this.close();
			return false;
		}

		try 
		{
			// read the one byte SSL_ACK reply
			byte []buf = new byte[ 4 ];
			if ( DiagDialog.getOption( DiagDialog.SSL_TRACE ) )
			{
				DiagDialog.writeln( "Awaiting SSL_ACK REPLY len=1" );
			}

			int bytesRead = 0;
			// Only one byte is read into the 4-byte buffer. Any count other than 1 fails the
			// verify. The count is -1 if the server closed the stream.
			bytesRead = spdsInput.read( buf, 0 /* pos */, 1 /*size*/ );
			if ( DiagDialog.getOption( DiagDialog.SSL_TRACE ) )
			{
				DiagDialog.writeln( "Received SSL_ACK REPLY len=" + bytesRead );
			}

    		if ( 1 != bytesRead )
			{
				String errMsg = new String(
					"Incorrect SSL Reply Msg Msg Len: " + bytesRead +
					" expected: " + 1 );
				logPrint( errMsg );

				return false;
			}

			// This replaces the spdsMagic read by connectSPDS(), so the SERVER-INIT packet carries
			// the magic number sent after the SSL_ACK reply.
			pullSpdsMagicFromInput( spdsInput );
		}
		catch ( IOException ioe ) 
		{ 
			String errMsg = "IO Exception reading SSL ReplyMsg msg: " + ioe;
			condLog( errMsg );
			return false;
		}
		
		return true;
	}
	
  	/** --------------------------------------------------------------
    /* validateUserPass
	 * Validate user and password combination
	 * @param dialog - connection info (user id and password)
	 * @return boolean - verify succesful
 	 */
	public boolean validateUserPass( SpdsConnectDialog dialog ) 
	{
		SpdsCrypt crypt =  new SpdsCrypt();
		
		if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
	   		DiagDialog.writeln( "ServUtil.validateUserPass()" );

		if ( null == dialog )
		{
			this.close();
			return false;
		}

		if ( connectionFailed() )
		{
	    	logPrint( "*** INT ERROR *** socket not available in validateUser" );
	    	this.close();
	    	return false;
		}

	
  		if ( DiagDialog.getOption( DiagDialog.CONNECTION ) ) 
		{
	   		DiagDialog.writeln( "" );
	    	DiagDialog.writeln( "---------------ServUtil.validateUserPass SPD Server Init ----------------------" );
			DiagDialog.writeln( "" );
		}

		// create connection, attempt to get magic number
		if ( false == connectSPDS( hostname, (int)spdsPortNum ) )
		{
			logPrint( "*** ERROR *** User validation Failed: " + errorTxt );
			this.close();
			return false;
		}

  		if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
			DiagDialog.writeln( "Connected to SPD Server for Validation" );

		if ( false == verifySpdsSSL( sslFlags, spdsMagic ) )
		{
			logPrint( "*** ERROR *** verify Spdsssl Failed: " + errorTxt );
			close();
			return false;
		}

		String user = dialog.getUsername();
		// DS_TSM is 5, so m is 5 * 0x10000 = 0x00050000 = 327680.
		long m = DS_TSM * 0x00010000;
		String pass = dialog.getPassword();
		String node = dialog.getServername();
		String group = dialog.getGroup();
		String newpass = new String();
		long special = ( dialog.getSpecial() ? 0x00000001 : 0x00000000 );
		
		/**************************************************************
		 * Compose SERVER-INIT Msg Packet for encryption               *
		 ************************************************************** */
		int msgLen =
			user.length() 	+ 4 + 
			4 				+
			pass.length() 	+ 4 + 4 +
			node.length() 	   +  4 +
			4 				   + // bypass flag
			4 				   + // special flag
			4 				   + // info magic
			newpass.length()   +  4 + //cleartext new pass word
			group.length() 		+ 4 + // grouname
			4 				   + // constant 1
			8 		   		   	   + // user copy
			4;
		byte[] msgPacket = new byte[ msgLen ];

		// pack username and magic number
		int offset = packString( user, msgPacket, 0 );
		offset = packLong( m, msgPacket, offset, 4 );

		// pack the password and magic number
		offset = packString( pass, msgPacket, offset );
		offset = packLong( spdsMagic, msgPacket, offset, 4 );

		// pack the server name and bypass flag
		offset = packString( node, msgPacket, offset );
		offset = packLong( 0, msgPacket, offset, 4 ); // bypass = false

		// pack the special flag and the info magic number
		offset = packLong( special, msgPacket, offset, 4 );
		offset = packLong( infoMagic, msgPacket, offset, 4 );
		
		// pack new password and group name
		offset = packString( newpass, msgPacket, offset );
		offset = packString( group, msgPacket, offset );

		offset = packLong( 1, msgPacket, offset, 4 );

		// pack copy of user name
		offset = packChar( user, msgPacket, offset, 8 );
		offset = packLong( 0, msgPacket, offset, 4 );
		
		byte[] msgHdr = composeMsgHdr( ReplyMsg.SERV_SPDS_INIT_METH, msgLen, "METH" );
	
		condBufPrint( "Pre-Header", msgHdr );
		condBufPrint( "Pre-Packet", msgPacket );

		byte[] encbuf = crypt.encrypt( msgPacket );

		condBufPrint( "Pos-Header", msgHdr );
		condBufPrint( "Enc-Buffer", encbuf );

		/**************************************************************
		 * Write Message to server                *
		 ************************************************************** */
		try 
		{
			//write header
			spdsOutput.write( msgHdr, 0 /*offset*/, msgHdr.length );
			if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
			{
				DiagDialog.writeln( "    wrote " + msgHdr.length + " bytes" );
				DiagDialog.writeln( "Packet length to write " + encbuf.length );
			}

			spdsOutput.write( encbuf, 0 /*offset*/, encbuf.length );
			if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
			{
				DiagDialog.writeln( "Sent Server-Init Msg len=" + encbuf.length );
			}

		}
		catch ( IOException ioe ) 
		{
			errorTxt = new String( "IO Exception writing SERVER-INIT msg: " ) + ioe;
			logPrint( "*** ERROR *** " + errorTxt );
			try{ spdsSock.close(); } catch ( IOException sioe ) {};
			spdsSock = null;
			this.close();
			return false;
		}

		/**************************************************************
		 * Read / Parse reply                                             *
		 ************************************************************** */
		ReplyMsg reply = new ReplyMsg( true );

		// A zero rc with a reply id outside the three SERVER-INIT ids becomes
		// ERR_UNEXPECTED_MSG_ID. Any negative rc fails validation. The id is not checked when rc
		// is nonzero.
		int rc = reply.getReply( spdsInput );

		// if connection failed, don't check for anything
		// specific, just an error. Otherwise, check for
		// an ack.
		if ( 0 == rc &&
				(  ReplyMsg.SERV_SPDS_INIT_REPL != reply.id &&
						  ReplyMsg.SERV_SPDS_INIT_454_REPL != reply.id &&
						  ReplyMsg.SERV_SPDS_INIT_V52_REPL != reply.id) )
		{
			errorTxt = new String(
				"Invalid Reply Msg: " + reply.id +
				" expected: " + ReplyMsg.SERV_SPDS_INIT_REPL +
				" or " + ReplyMsg.SERV_SPDS_INIT_454_REPL +
				" or " + ReplyMsg.SERV_SPDS_INIT_V52_REPL);
			logPrint( "*** ERROR *** " + errorTxt );
			rc = ReplyMsg.ERR_UNEXPECTED_MSG_ID;
		}
		// Check to see if the reply message has an error code set,
		// return it if it is set.
		else
		{
			if ( rc < 0 )
			{
				errorTxt = new String( "Invalid Reply Msg: " + rc + "\n        " + reply.errMsg );
				logPrint( "*** ERROR *** " + errorTxt );
			}
		}

		if ( rc < 0 )
		{
			// On failure the SPD Server socket and then the name server connection are closed.
			// After that connectionFailed() returns true.
			try{ spdsSock.close(); } catch ( IOException sioe ) {};
			spdsSock = null;
			this.close();
			return false;
		}

		if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
		{
			DiagDialog.writeln(
				"    Msg Id:       " + reply.id );
			DiagDialog.writeln(
				"    Msg Len:      " + reply.len );
			DiagDialog.writeln(
				"    Msg Name:     " + new String( reply.name ) );
			DiagDialog.writeln(
				"    Msg RCode:    " + reply.rcode );
			DiagDialog.writeln(
				"    Msg RClass:   " + reply.rclass );
			condBufPrint( "Decrypt Reply Msg ", reply.decbuf );
		}

		// This is set only after a good reply. It decides the flag byte that getUserToken()
		// builds.
		aclSpecial = dialog.getSpecial();

		String gridMgrPortStr = null;
		
		// unpack reply info
		String ackMsg = reply.unpackNextString();
		long code = reply.unpackNextLong(4);
		long model = reply.unpackNextLong(4);
		long cpu = reply.unpackNextLong(4);
		long left = reply.unpackNextLong(4);
		long expire = reply.unpackNextLong(4);
		String repGroup = reply.unpackNextString();
		long lockPort = reply.unpackNextLong(4);
		userToken = reply.unpackNextString();

		// These are reset first, so a reply without grid fields leaves isGridNode() false.
		gridMgrHost = null;
		gridMgrPort = -1;
		long perfLevel = -1;
		long shUsrProx = -1;
		
		if ( ReplyMsg.SERV_SPDS_INIT_454_REPL == reply.id ||
			 	ReplyMsg.SERV_SPDS_INIT_V52_REPL == reply.id )
		{
			DiagDialog.writeln( "    Unpacking Fields for Ver 454 ReplyMsg" );
			gridMgrHost = reply.unpackNextString();
			gridMgrPortStr = reply.unpackNextString();

			// Both strings must be non-empty for a grid node. Long.decode also takes hex and octal
			// forms, so "0x1F90" gives 8080 and "017" gives 15.
			if ( 0 < gridMgrHost.length() &&
					0 < gridMgrPortStr.length() )
			{
				try
				{
					gridMgrPort = Long.decode( gridMgrPortStr ).longValue();
				}
				catch ( NumberFormatException nfe )
				{
					gridMgrHost = null;
					gridMgrPort = -1;

					SpdError.showError(	"Could not convert Grid-Manager's " +
									    "Port number from string \"" +
						   				gridMgrPortStr + "\" to long." );
				}
			}
			else
			{
				gridMgrHost = null;
				gridMgrPort = -1;
			}
		}

		if ( ReplyMsg.SERV_SPDS_INIT_V52_REPL == reply.id )
		{
			DiagDialog.writeln( "    Unpacking Fields for Ver 52 ReplyMsg" );
			perfLevel = reply.unpackNextLong(4);
			shUsrProx = reply.unpackNextLong(4);
		}

		if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
		{
			int gridMgrHostLen = ( null != gridMgrHost ? gridMgrHost.length() : 0 );
			int gridMgrPortLen = (null != gridMgrPortStr ? gridMgrPortStr.length() : 0 );
			
			DiagDialog.writeln( "    ackmsg=\"" + ackMsg + "\"" );
			DiagDialog.writeln( "    code=" + code );
			DiagDialog.writeln( "    model=" + model );
			DiagDialog.writeln( "    cpu=" + cpu );
			DiagDialog.writeln( "    left=" + left );
			DiagDialog.writeln( "    expire=" + expire );
			DiagDialog.writeln( "    group=\"" + repGroup + "\"" );
			DiagDialog.writeln( "    lockport=" + lockPort );
			DiagDialog.writeln( "    token=\"" + userToken + "\"" );
			DiagDialog.writeln( "    tokenLen=\"" + userToken.length() );
			DiagDialog.writeln( "    GridHost=\"" + gridMgrHost +  "\"" );
			DiagDialog.writeln( "    GridHostLen=\"" + gridMgrHostLen );
			DiagDialog.writeln( "    GridSrvPort=\"" + gridMgrPortStr + "\"" );
			DiagDialog.writeln( "    GridSrvPortLen=\"" + gridMgrPortLen );
			DiagDialog.writeln( "    perfLevel=" + perfLevel );
			DiagDialog.writeln( "    shUsrProx=" + shUsrProx );
		}
		
		// The validation socket is closed on success too. A later validation opens a new one.
		try{ spdsSock.close(); } catch ( IOException sioe ) {};
		spdsSock = null;
		return true;
	}

	/** --------------------------------------------------------------
    /* doNameSrvNameAll
	 * Request the name server's bulk info and log the first entry
 	 */
	public void doNameSrvNameAll( )
	{
		// The request payload is a single zero byte, sent under the "NAME" header type.
		byte msgPacket[] = {
			(byte)0,
		};
		SpdsCrypt crypt =  new SpdsCrypt();

		logPrint( "******************************" );
		logPrint( "*** Getting NameSrvNameAll ***" );
		logPrint( "******************************" );
	
		if ( connectionFailed() )
		{
	    	logPrint( "*** ERROR *** socket not available in doNameSrvNameAll" );
	    	return;
		}

		byte[] msgHdr = composeMsgHdr( ReplyMsg.NSERV_NAME_ALL_METH, msgPacket.length, "NAME" );

		byte[] encbuf = crypt.encrypt( msgPacket );
	
		SpdsCrypt.condPrintBuf( "Pos-Header", msgHdr );
		SpdsCrypt.condPrintBuf( "Enc-Buffer", encbuf );

  		try 
		{
	    	//write header
			logPrint( "Header length to write " + msgHdr.length );
			if ( null == output )
			{
				logPrint( "Output stream is NULL" );
				return;
			}
			logPrint( "Output stream is NON-NULL" );
	    	output.write( msgHdr, 0 /*offset*/, msgHdr.length );
			System.err.println( "    wrote " + msgHdr.length + " bytes" );
		    System.err.println( "Packet length to write " + encbuf.length );
		    output.write( encbuf, 0 /*offset*/, encbuf.length );
			System.err.println( "Sent NameAll Msg len=" + msgHdr.length +  " + " + encbuf.length );
			boolean be = true;
	
			// Read / Parse reply
			ReplyMsg reply = new ReplyMsg();
			reply.setAutoEndianess( true );
			logPrint( "Reply Object created (auto Endian), getting reply" );
	    	int rc = reply.getReply( input );
			if ( rc < 0 )
			{
				logPrint( "*** ERROR *** Reading NameServer Reply " + rc );
				return;
			}
			logPrint( "Reply Obtained" );
			System.err.println( "Msg Id:     " + reply.id );
			System.err.println( "Msg Len:    " + reply.len );
	    	System.err.println( "Msg Name:   " + new String( reply.name ) );
			System.err.println( "Msg RCode:  " + reply.rcode );
			System.err.println( "Msg RClass: " + reply.rclass );
			
			byte[] decbuf = reply.decbuf;
	
			// Unpack information
			logPrint( "Unpacking information" );
			
			be = reply.getEndianess();
			logPrint( "Reply Endianess: " +be );
			
			// The total length is always read high byte first, before the reply's byte order is
			// looked at.
			long servLen = unpackLong( decbuf, 0, 4 );
			logPrint( "    servLen=" + servLen );
  			long idNum, servPort, operPort, logPort, aclOn, nameLen, serMagic;
			String nameStr;
			if ( true == be )
			{
				logPrint( "Unpacking Big Endian" );
				idNum = unpackLong( decbuf, 4, 4 );
				servPort = unpackLong( decbuf, 8, 4 );
				operPort = unpackLong( decbuf, 12, 4 );
				logPort = unpackLong( decbuf, 16, 4 );
				aclOn = unpackLong( decbuf, 20, 4 );
		
				// The entry layout is fixed. Five 4-byte values sit at offsets 4-20, the name
				// bytes start at 24, the name length is at 64 and the magic number is at 68.
				nameLen = unpackLong( decbuf, 64, 4 ); 
				logPrint( "    nameLen=" + nameLen );
				nameStr = new String( decbuf, 24, (int)nameLen );
				serMagic = unpackLong( decbuf, 68, 4 );
			}
			else
			{
				logPrint( "Unpacking little Endian" );
				idNum = unpackLongRev( decbuf, 4, 4 );
				servPort = unpackLongRev( decbuf, 8, 4 );
				operPort = unpackLongRev( decbuf, 12, 4 );
				logPort = unpackLongRev( decbuf, 16, 4 );
				aclOn = unpackLongRev( decbuf, 20, 4 );
			
				nameLen = unpackLongRev( decbuf, 64, 4 ); 
				logPrint( "    nameLen=" + nameLen );
				nameStr = new String( decbuf, 24, (int)nameLen );
				serMagic = unpackLongRev( decbuf, 68, 4 );
			}
			// The entry count assumes 68-byte entries, so a servLen of 680 gives 10.
			logPrint( "Info len " + servLen + " num entries " + (servLen / 68) );
			logPrint( "    Id Num    " + idNum );
			logPrint( "    Serv Port " + servPort );
			logPrint( "    Oper Port " + operPort );
			logPrint( "    Log  Port " + logPort );
			logPrint( "    ACL ON    " + aclOn );
			logPrint( "    Name Len  " + nameLen );
			logPrint( "    Name \"" + nameStr + "\"" );
			for ( int k = 0; k < nameLen; k++ )
			{
				int v = nameStr.charAt( k );
				logPrint( "    " + k + ": '" + nameStr.charAt( k ) + "' " + v );
			}
			logPrint( "    Magic     " + serMagic );
			
			// Apart from logging, this is the only state the method changes.
			operPortNum = operPort;
		}
  		catch ( IOException ioe ) 
		{
			logPrint( "IO Exception writing NameAll msg: " + ioe );
			this.close();
		}

	}

	/** --------------------------------------------------------------
    /* connectSPDS
	 * Make a new connection to the SPD Server specified, in
	 * specific to do a server-init during the validateUserPass process.
 	 */
	public boolean connectSPDS( String hostname, int port ) 
	{
			//
			// Attempt to create socket connection
			//
			try
			{
				spdsSock = new Socket( hostname, port );
			}
			catch ( UnknownHostException e )
			{
				errorTxt = new String( "Check hostname spelling" );
				condLog( "*** ERROR *** " + errorTxt );
				spdsSock = null; 
			}  
			catch ( ConnectException e )
			{
				errorTxt = new String( "Connection Refused" );
				condLog( "*** ERROR *** " + errorTxt );
				spdsSock = null;
			}
			catch ( NoRouteToHostException e )
			{
				errorTxt = new String( "Connection attempt timed out" );
				condLog( "*** ERROR *** " + errorTxt );
				spdsSock = null; 
			}
			catch ( IOException e )
			{
				errorTxt = new String( "IO Exception" + e );
				condLog( "*** ERROR *** " + errorTxt );
				spdsSock = null;
			}

			if ( spdsSock == null )
		    return false;
		
			if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
			{
				DiagDialog.writeln( "SPD Server Connected: " + spdsSock );
				DiagDialog.writeln( "    IsConnectedFlag: " + spdsSock.isConnected() );
			}
		
			//
			// Attempt to get Input and Output streams
			//
			try
			{
				spdsInput = spdsSock.getInputStream(); 

				if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
				{
					DiagDialog.writeln( "    obtained input stream" );
				}

				spdsOutput = spdsSock.getOutputStream();

				if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
				{
					DiagDialog.writeln( "    obtained output stream" );
				}

				// On a short read the magic reader also closes the name server connection and
				// throws, which lands in the catch below.
				pullSpdsMagicFromInput( spdsInput );
			}
			catch ( IOException e )
			{
				errorTxt = new String( "Connection Failed processing ACK:" + e.toString() );
				condLog( "*** ERROR *** " + errorTxt );
				spdsSock = null;
				return false;
			}
	
		return true;
	}

	/** --------------------------------------------------------------
    /* pullSpdsMagicFromInput
	 * Waits for the SPD Server's magic number.
	 * Params: is - InputStream to listen on.
	 * Returns: None. Exceptions are thrown on error.
	 * @throws IOException
 	 */
	private void pullSpdsMagicFromInput( InputStream is ) throws IOException
	{
		//read in the magic number
		int len = 4, bytesRead;
		byte []buf = new byte[ len ];
	
		if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
		{
			DiagDialog.writeln( "Waiting for magic number: " + len );
		}

		// No timeout is set on this socket, so the read waits until the server sends at least one
		// byte or closes.
		bytesRead = is.read( buf, 0 /* pos */, len /*size*/ );
	
		if ( len == bytesRead )
		{
			// This is cleared first because it runs twice per validation, once after connect and
			// once after the SSL_ACK reply.
			spdsMagic = 0;

			for ( int i = 0; i < len; i++ )
			{
					spdsMagic = ( spdsMagic << 8 ) + ( buf[i] & 0xFF );
			}

			// We have a successful connection
		
			if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
			{
				DiagDialog.writeln( "Spd Server Magic number received: " + spdsMagic + "  0x" + Long.toHexString(spdsMagic) );
			}
		}
		else
		{
			errorTxt = new String( "Reading Spd Server magic number,"
							   + " expected " + len
							   + " bytes received " + bytesRead );
			condLog( "*** ERROR *** " + errorTxt );	
			this.close();	
			spdsSock = null;
			throw new IOException( "Unable to reading Spd Server magic number,"
								 + " expected " + len
								 + " bytes received " + bytesRead );
		}
	}
	
	/**
	 	@return boolean - whether ACL is active
	 */
	public boolean isAclSpecial()
	{
		return aclSpecial;
	}

	//****************************
	//*** Bit Shuffle Methods  ***
	//****************************
	/** --------------------------------------------------------------
 	 * Pack len byte of long val into buffer buf at offset off
	 * @param val - value to be packed into buffer
	 * @param buf - buffer to be packed into
	 * @param off - offset into buffer to pack
	 * @param len - between 0 and 4, number of bytes to save
	 * @retval This method returns offset one beyond the packed bytes
 	 */
	public static int packLong( long val, byte[] buf, int off, int len )
	{
		// Only lengths 0 to 4 are packed. Callers use the return value as the next offset.
		if ( len < 0 || len > 4 )
		{
			logPrint( "*** ERROR *** Invalid len " + len + " in packLong()" );
			return -1;
		}
   
		// The bytes are written high byte first and bits above len bytes are dropped. 0x12345678
		// packs as 12 34 56 78, and -1 packs as FF FF FF FF.
		for ( int i = off + len - 1; i >= off; i-- )
		{
			buf[i] = (byte)( val & 0x00000000000000FFL );
			val = val>>8;
		}
   
		return ( off + len );
 	}
 
	/** --------------------------------------------------------------
	 * Pack len byte of long val into buffer buf at offset off, low byte first
	 * @param val - value to be packed into buffer
	 * @param buf - buffer to be packed into
	 * @param off - offset into buffer to pack
	 * @param len - between 0 and 4, number of bytes to save
	 * @retval This method returns offset one beyond the packed bytes
	 */
	public static int packLongRev( long val, byte[] buf, int off, int len )
	{
		if ( len < 0 || len > 4 )
		{
			logPrint( "*** ERROR *** Invalid len " + len + " in packLongRev()" );
			return -1;
		}
   
		// The bytes are written low byte first, so 0x12345678 packs as 78 56 34 12.
		for ( int i = off; i < off + len; i++ )
		{
			buf[i] = (byte)( val & 0x00000000000000FFL );
			val = val>>8;
		}
	
		return ( off + len );
 	}
 	
	/** --------------------------------------------------------------
 	 * Unpack len bytes of long val from buffer buf at offset off
	 * @param buf - buffer to be unpacked from
	 * @param off - offset into buffer to unpack
	 * @param len - between 0 and 4, number of bytes to read
	 * @retval This method returns the unpacked value
 	 */
	public static long unpackLong( byte[] buf, int off, int len )
	{
		if ( len < 0 || len > 4 )
		{
			logPrint( "*** ERROR *** Invalid len " + len + " in unpackLong()" );
			return 0;
		}

		long val = 0;
		// Each byte is masked before shifting, so FF FF FF FF unpacks as 4294967295, not -1.
		for ( int i = off; i <= off + len - 1; i++ )
		{
			val = ( val << 8 ) + ( buf[i] & 0xFF );
		}
	
		return val;
 	}
 
	/** --------------------------------------------------------------
	 * Unpack len bytes of long val from buffer buf at offset off, low byte first
	 * @param buf - buffer to be unpacked from
	 * @param off - offset into buffer to unpack
	 * @param len - between 0 and 4, number of bytes to read
	 * @retval This method returns the unpacked value
	 */
	public static long unpackLongRev( byte[] buf, int off, int len )
	{
		if ( len < 0 || len > 4 )
		{
			logPrint( "*** ERROR *** Invalid len " + len + " in unpackLongRev()" );
			return 0;
		}
   
		long val = 0;
		// Bytes 78 56 34 12 unpack as 0x12345678.
		for ( int i = off + len - 1; i >= off; i-- )
		{
			val = ( val << 8 ) + ( buf[i] & 0xFF );
		}
   
		return val;
 	}

	/** --------------------------------------------------------------
 	 * Pack a length-prefixed string into buffer buf at offset off
	 * @param s - value to be packed into buffer
	 * @param buf - buffer to be packed into
	 * @param off - offset into buffer to pack
	 * @retval This method returns offset one beyond the pack
 	 */
  	public static int packString( String s, byte[] buf, int off )
	{
		// Pack the string length
		int len = 0;
		byte[] sb = null;

		if ( null == s )
		{
			len = 0;
			sb = null;
		}
		else
		{
			// The length field counts characters, and that many bytes are copied from the
			// default-charset encoding. "ABC" packs as 00 00 00 03 41 42 43 and returns off + 7.
			len = s.length();
			sb = s.getBytes();
		}
		
		off = packLong( len, buf, off, 4 );

		for ( int j = 0; j < len; j++ )
		{
			buf[ off + j ] = sb[j];
		}
		
    	return ( off + len ); 
  	}

	/** --------------------------------------------------------------
 	 * Unpack a length-prefixed string from buffer buf at offset off
	 * @param buf - buffer to be unpacked from
	 * @param off - offset into buffer to unpack
	 * @retval String - first len bytes putting it into a string
 	 */
  	public static String unpackString( byte[] buf, int off )
	{
		if ( buf.length < 4 )
		{
			logPrint( "*** ERROR *** unpackString buf too short" );
			return null;
		}

    	// Unpack the length field
    	int len = (int)unpackLong( buf, off, 4 );
    
    	return new String( buf, off + 4, len ); 
  	}

	/** --------------------------------------------------------------
 	 * packChar
 	 * Pack String val into buffer buf at offset off for max bytes
	 * @param s - value to be packed from
	 * @param buf - buffer to be packed into
	 * @param off - offset into buffer to pack
	 * @param max length of bytes to be packed
	 * @retval This method returns offset one beyond the packed bytes
 	 */
  	public static int packChar( String s, byte buf[], int off, int max )
	{
		// Always writes exactly max bytes. Short strings are padded with spaces and long ones are
		// cut, so "abc" with max 8 becomes "abc     ". A null string throws.
		int len = s.length();
		byte sb[] = s.getBytes();
		for ( int i = 0; i < max; i++ ) {
      		buf[off] = ( len > i ? sb[i] : (byte)' ' );
      		off++;
    	}
	
    	return off; 
  	}

	/** --------------------------------------------------------------
 	 * unpackChar
 	 * Unpack String val from buffer buf at offset off for max bytes
	 * @param buf - buffer to be unpacked from
	 * @param off - offset into buffer to unpack
	 * @param max length of bytes to be unpacked
	 * @retval - string built from max bytes
 	 */
  	public static String unpackChar( byte buf[], int off, int max )
	{
    	return new String( buf, off, max ); 
  	}
  
	/** --------------------------------------------------------------
 	 * composeMsgHdr
 	 * Compose a message header in big endian order
	 * @param id - value to be used to compose header
	 * @param len - length of message
	 * @param name - name of message
	 * @retval - message header byte array
 	 */
	public static byte[] composeMsgHdr( int id, int len, String name ) 
	{
	
		if ( DiagDialog.getOption( DiagDialog.MESSAGES ) )
			DiagDialog.writeln( "Composing Msg " + id + " in Normal order" );
		
		// Without a byte order given, headers are packed high byte first.
		return composeMsgHdr( id, len, name, true );
	}
	
	/** --------------------------------------------------------------
 	 * composeMsgHdr
 	 * Compose a message header in the given byte order
	 * @param id - value to be used to compose header
	 * @param len - length of message
	 * @param name - name of message
	 * @param bigEndian - are we in big Endian?
	 * @retval - message header byte array
 	 */
	public static byte[] composeMsgHdr( int id, int len, String name,
												boolean bigEndian ) 
	{
		// Compose Message
		byte[] msg = new byte[ 12 ];
		// The header is 12 bytes: the id in bytes 0-3, len + 12 in bytes 4-7, and the first four
		// bytes of name in bytes 8-11, zero-padded.
		byte[] nb = name.getBytes();

		if ( bigEndian )
		{
			packLong( id, msg, 0, 4 );
			packLong( len + 12, msg, 4, 4 );

			if ( DiagDialog.getOption( DiagDialog.MESSAGES ) ) {
				DiagDialog.writeln( "    Packing Msg Id Normal (Big-Endien)" );
				DiagDialog.write( "    Packing Len Normal, " );
			}
		}
		else
		{
			packLongRev( id, msg, 0, 4 );
			packLongRev( len + 12, msg, 4, 4 );
		
			if ( DiagDialog.getOption( DiagDialog.MESSAGES ) ) {
				DiagDialog.writeln( "    Packing Msg Id Reversed (Lil-Endien" );
				DiagDialog.write( "    Packing Len Reversed, " );
			}			
		}
			
		if ( DiagDialog.getOption( DiagDialog.MESSAGES ) )
			DiagDialog.writeln( "  Meth Type: " + name );

		// Pack meth name trimmed to 4 characters
		for ( int i = 0; i < 4; i++ ) {
			msg[ 8 + i ] = ( i < nb.length ? nb[i] : (byte)0);
		}
		return msg;
	}

  	/** --------------------------------------------------------------
 	 * close
 	 * close the socket to the remote server, if open, and reset the state
 	 */
  	public void close()
	{
    	if ( sock != null )
		{
			condLog( "Closing Name Server socket." );

			try { 
				sock.close();
			}
  			catch ( IOException e ) 
			{ 
				logPrint( "Close Exception: " + e );
			}

			sock = null;
		}
		if ( null != oper )
			oper.close();
		if ( null != gridOper )
			gridOper.close();

		// initializeServUtil() does not touch errorTxt, so the failure text outlives close() and
		// connect() can still show it.
		initializeServUtil();
  	}

	//******************************	
	//***** Private Variables ******
	//******************************

	private static final boolean condLog = false;

	//******************************
    //*** Conditional Log Methods ***
    //******************************	
	// print to the diag dialog
	private static void logPrint( String s ) { DiagDialog.writeln( s ); }
	// print method for output
	private void condLog( ) { this.condLog( null ); }
  	/**
  	 * Writes only when the CONNECTION diagnostic option is on. logPrint always writes.
  	 */
  	private void condLog( String s )
	{ 
    	if ( DiagDialog.getOption( DiagDialog.CONNECTION ) ) 
      		logPrint( s );
  	}
  	// buffer dump hook, does nothing
  	private static void condBufPrint( String s, byte[] buf )
	{ 
	}

	private String hostname;
	private Socket sock;
	private InputStream input;
	private OutputStream output;

	private Socket spdsSock;
	private InputStream spdsInput;
	private OutputStream spdsOutput;
	
	private OperUtil oper;
	private OperUtil gridOper;
	
	private long magic;
	private long spdsMagic;
	private long infoMagic;

	private String userName;
	private String groupName;
		
  	private String errorTxt = null;
	private int nmsrvPortNum;
	private long spdsPortNum;
	private long operPortNum;
	private long rllPid;
	private long rllOperPort;
	private String operNodeName;
	private String operDomPath;
	private String userToken;
	private String gridMgrHost;
	private long gridMgrPort;
  		
	private boolean aclSpecial;
	private long sslFlags;
	
	/**
	 * 16 is 0x10, and together with PS_TOKEN_ACLSPEC the flag byte becomes 0x14.
	 */
	private static final int PS_TOKEN_BASE = 16;
	private static final int PS_TOKEN_ACLSPEC = 0x04;

	private static final long DS_TSM_0 = 0x00000000;
	private static final long DS_TSM_1 = 0x00000001;
	private static final long DS_TSM_2 = 0x00000002;
	private static final long DS_TSM_3 = 0x00000003;
	private static final long DS_TSM_4 = 0x00000004;
	private static final long DS_TSM_5 = 0x00000005;
	private static final long DS_TSM_6 = 0x00000006;
	private static final long DS_TSM_7 = 0x00000007;
	private static final long DS_TSM_8 = 0x00000008;
	private static final long DS_TSM_9 = 0x00000009;
	private static final long DS_TSM =  DS_TSM_5;

	private static final long DS_HFN_0 = 0x00000000;
	private static final long DS_HFN_1 = 0x00000001;
	private static final long DS_HFN_2 = 0x00000002;
	private static final long DS_HFN_3 = 0x00000003;
	private static final long DS_HFN_4 = 0x00000004;
	private static final long DS_HFN_5 = 0x00000005;
	private static final long DS_HFN_6 = 0x00000006;
	private static final long DS_HFN_7 = 0x00000007;
	private static final long DS_HFN_8 = 0x00000008;
	private static final long DS_HFN_9 = 0x00000009;
	private static final long DS_HFN =   DS_HFN_0;

};

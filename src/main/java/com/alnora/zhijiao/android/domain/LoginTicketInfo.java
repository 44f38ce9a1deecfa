/*
 * Holds the granting ticket, its expiry as a long, an openid and a service ticket.
 */
package com.alnora.zhijiao.android.domain;

public class LoginTicketInfo {

	// TGT 标识
	public String grantingTicket;

	// TGT过期时间
	public long tgtExpiredTime;

	public String openid;

	public String serviceTicket;

}

/*
 * Reuses reply packets through a stack. getReplyPacket pops a packet if one is large enough,
 * otherwise it allocates a new one; freeRequestPacket clears the in-use flag and pushes the packet
 * back.
 */
package com.sap.hana.dbprovider.protocol.model;

import com.sap.db.util.FullswapMem;
import com.sap.hana.dbprovider.protocol.parser.ReplyPacket;

import java.util.Stack;

public class ReplyPacketPool {
	public static final int DEFAULT_PACKET_SIZE_C = 100000;
	Stack<ReplyPacket> packetPool = new Stack<ReplyPacket>();

	public final void freeRequestPacket(ReplyPacket requestPacket) {
		requestPacket.inUse = false;
		packetPool.push(requestPacket);
	}

	public final ReplyPacket getReplyPacket(int size) {
		synchronized (packetPool) {
			// Only positive sizes are aligned. A popped packet smaller than the aligned size is
			// dropped, not pushed back.
			if (size > 0) {
				size = ReplyPacket.aligned(size);
			}

			ReplyPacket erg = null;
			if (packetPool.isEmpty()) {
				erg = new ReplyPacket(new FullswapMem(size));
			} else {
				erg = packetPool.pop();
				if (erg.size() < size) {
					erg = new ReplyPacket(new FullswapMem(size));
				}
			}
			erg.inUse = true;
			return erg;
		}
	}

}

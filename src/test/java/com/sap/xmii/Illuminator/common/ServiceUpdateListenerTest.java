/*
 * Wires an in-VM ActiveMQ broker into ServiceLocator through a map-backed InitialContext and seeds
 * the shared KPI cache with two entries. It then starts MessageConsumers, so a CLEAR_KPI_CACHE
 * delete notice for one key removes only that key. Delivery is asynchronous, so the test polls the
 * cache. The finally block stops the consumers and restores the previous context, because
 * ServiceLocator and KPIMonitorManager are reached through shared getInstance objects.
 */
package com.sap.xmii.Illuminator.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.xmii.kpi.core.KPIMonitorManager;
import com.sap.xmii.kpi.core.KPIMonitorObject;
import com.sap.xmii.system.MessageConsumers;
import com.sap.xmii.system.ServiceLocator;

import java.util.HashMap;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQTopic;
import org.junit.jupiter.api.Test;

/**
 * A cache-clear notice published through ServiceUpdateMessageSender reaches the consumer that
 * MessageConsumers registers on an in-VM broker, although the queues are not bound.
 */
class ServiceUpdateListenerTest {

    @Test
    void clearKpiCacheNoticeRemovesTheEntry() throws Exception {
        // broker.persistent=false and useJmx=false keep the embedded broker in memory, and the vm
        // URL starts that broker on the first connection.
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://jms1?broker.persistent=false&broker.useJmx=false");
        // Lets this factory deserialise object messages of any class.
        factory.setTrustAllPackages(true);
        final Map<String, Object> names = new HashMap<String, Object>();
        names.put("jmsFactory/XMIITopicConnectionFactory", factory);
        names.put("jmsTopics/XMIIServiceHandlerTopic", new ActiveMQTopic("XMIIServiceHandlerTopic"));
        InitialContext previous = ServiceLocator.getInstance().getInitialContext();
        ServiceLocator.getInstance().setInitialContext(new InitialContext(true) {
            @Override
            public Object lookup(String name) throws NamingException {
                // Any name not in the map raises NameNotFoundException, as an unbound name would,
                // so only the factory and the topic resolve.
                if (!names.containsKey(name)) {
                    throw new NameNotFoundException(name);
                }
                return names.get(name);
            }
        });
        Map<String, KPIMonitorObject> cache = KPIMonitorManager.getInstance().getCachedKPIMap();
        cache.put("Plant/Oee", new KPIMonitorObject());
        cache.put("Plant/Scrap", new KPIMonitorObject());

        MessageConsumers consumers = new MessageConsumers();
        consumers.contextInitialized(null);
        try {
            ServiceUpdateMessageSender.getInstance().sendMessage("CLEAR_KPI_CACHE", "delete", "Plant/Oee");
            // Polls up to 100 times at 50 ms each, about 5 seconds in all, and stops early once
            // the key is gone.
            for (int i = 0; i < 100 && cache.containsKey("Plant/Oee"); i++) {
                Thread.sleep(50);
            }
            assertFalse(cache.containsKey("Plant/Oee"));
            assertTrue(cache.containsKey("Plant/Scrap"));
        }
        finally {
            consumers.contextDestroyed(null);
            ServiceLocator.getInstance().setInitialContext(previous);
        }
    }
}

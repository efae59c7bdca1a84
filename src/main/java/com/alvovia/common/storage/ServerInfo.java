/*
 * Plain record of a server's ip, its port (kept as a string), a name and a weight, readable
 * through getters and set only by the constructor or by subclasses.
 */
package com.alvovia.common.storage;

import com.alvovia.IMarkerGsonSerializable;

public class ServerInfo implements IMarkerGsonSerializable {
    protected String ip;
    protected String port;
    protected String name;
    protected int weight;

    /**
     * Leaves every string null and weight 0; the fields are protected, so subclasses can fill them
     * in.
     */
    public ServerInfo() {
    }

    public ServerInfo(String ip, String port, String name, int weight) {
        this.ip = ip;
        this.port = port;
        this.name = name;
        this.weight = weight;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getName() {
        return name;
    }

    public int getWeight() {
        return weight;
    }

    @Override
    public String toString() {
        return "ServerInfo{" +
                "ip='" + ip + '\'' +
                ", port='" + port + '\'' +
                ", name='" + name + '\'' +
                ", weight=" + weight +
                '}';
    }
}

// Stand-in of the platform: kinds of administrator.
package kd.bos.permission.model;

public enum AdminType {
    Administrator
}

package coolpad;

public final class DeviceIdManagerStub {
    public static boolean flag;
}

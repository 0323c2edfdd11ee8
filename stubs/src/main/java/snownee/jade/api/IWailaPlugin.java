// Stand-in for Jade's snownee.jade.api.IWailaPlugin (Jade can't be had here).
package snownee.jade.api;

public interface IWailaPlugin {
    void register(IWailaCommonRegistration registration);

    void registerClient(IWailaClientRegistration registration);
}

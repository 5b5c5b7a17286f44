// Host stand-in for the device's AndroidKeyStore (the JVM under Robolectric has none): a JCA provider
// named "AndroidKeyStore" with a KeyStore that holds its keys in memory and an AES KeyGenerator that
// takes a KeyGenParameterSpec and stores the key under the spec's alias. The key is a plain AES key,
// so the standard javax.crypto Cipher uses it. A device installs its provider when the process
// starts; Install does so before each test (with an empty store), registered in
// src/test/resources/META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
package stubs.host;

import android.security.keystore.KeyGenParameterSpec;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AndroidKeyStoreProvider extends Provider {

	private static final String NAME = "AndroidKeyStore";
	private static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

	public AndroidKeyStoreProvider() {
		super(NAME, "1.0", "Host stand-in for the device's AndroidKeyStore");
		put("KeyStore." + NAME, Store.class.getName());
		put("KeyGenerator.AES", AesGenerator.class.getName());
	}

	/** Installs the provider with an empty store, as a device's process starts with its own. */
	public static class Install implements TestEnvironmentLifecyclePlugin {

		@Override
		public void onSetupApplicationState() {
			Security.removeProvider(NAME);
			KEYS.clear();
			Security.addProvider(new AndroidKeyStoreProvider());
		}
	}

	/** The store: load(null) and getKey are what the app calls. */
	public static class Store extends KeyStoreSpi {

		@Override
		public void engineLoad(InputStream stream, char[] password) {
		}

		@Override
		public Key engineGetKey(String alias, char[] password) {
			return KEYS.get(alias);
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			throw unused();
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			throw unused();
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			throw unused();
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
			throw unused();
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
			throw unused();
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) {
			throw unused();
		}

		@Override
		public void engineDeleteEntry(String alias) {
			throw unused();
		}

		@Override
		public Enumeration<String> engineAliases() {
			throw unused();
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			throw unused();
		}

		@Override
		public int engineSize() {
			throw unused();
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			throw unused();
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			throw unused();
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			throw unused();
		}

		@Override
		public void engineStore(OutputStream stream, char[] password) {
			throw unused();
		}
	}

	/** AES keys from a KeyGenParameterSpec, of 128 bits: a device's size where the spec names none, as the app's. */
	public static class AesGenerator extends KeyGeneratorSpi {

		private String alias;

		@Override
		protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
			alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
		}

		@Override
		protected void engineInit(SecureRandom random) {
			throw unused();
		}

		@Override
		protected void engineInit(int keysize, SecureRandom random) {
			throw unused();
		}

		@Override
		protected SecretKey engineGenerateKey() {
			byte[] bytes = new byte[16];
			new SecureRandom().nextBytes(bytes);
			SecretKey key = new SecretKeySpec(bytes, "AES");
			KEYS.put(alias, key);
			return key;
		}
	}

	private static UnsupportedOperationException unused() {
		return new UnsupportedOperationException("AndroidKeyStore stand-in: not called by the app");
	}
}

/*
 * Holds two ad waterfall tables, each parsed once by Gson from an embedded JSON literal into
 * AdsConfig when this file's top-level properties are first initialized. Both tables share one
 * shape: an ad_list of ad places, check_in_concurrent with interstitial sources and
 * reward_concurrent with reward_video sources, where each source gives a unit_id, an ad_price, a
 * priority, type admob and a null ad_config. testLocalData has four sources per place, ordered by
 * price 40, 39, 32, 31 with priorities 255, 255, 254, 254. The JSON keys must match AdsConfig's
 * serialized field names, because Gson skips unknown keys and leaves unmatched fields at their
 * defaults.
 */
package fast.free.vpn.unblock.speedvpn.ads

import com.google.gson.Gson

import fast.free.vpn.unblock.speedvpn.repo.model.AdsConfig

// Built-in ad waterfall configurations parsed from embedded JSON
val testLocalData = Gson().fromJson("""{
  "ad_list": [
    {
      "ad_place": "check_in_concurrent",
      "ad_source": [
        {
          "ad_config": null,
          "ad_price": 40,
          "ad_type": "interstitial",
          "priority": 255,
          "type": "admob",
          "unit_id": "ca-app-pub-0000000000000001/0000000001"
        },
        {
          "ad_config": null,
          "ad_price": 39,
          "ad_type": "interstitial",
          "priority": 255,
          "type": "admob",
          "unit_id": "ca-app-pub-0000000000000001/0000000002"
        },
        {
          "ad_config": null,
          "ad_price": 32,
          "ad_type": "interstitial",
          "priority": 254,
          "type": "admob",
          "unit_id": "ca-app-pub-0000000000000001/0000000003"
        },
        {
          "ad_config": null,
          "ad_price": 31,
          "ad_type": "interstitial",
          "priority": 254,
          "type": "admob",
          "unit_id": "ca-app-pub-0000000000000001/0000000004"
        }
      ]
    },
    {
      "ad_place": "reward_concurrent",
      "ad_source": [
        {
          "ad_config": null,
          "ad_price": 40,
          "ad_type": "reward_video",
          "priority": 255,
          "type": "admob",
          "unit_id": "ca-app-pub-0000000000000001/0000000005"
        },
        {
          "ad_config": null,
          "ad_price": 39,
          "ad_type": "reward_video",
          "priority": 255,
          "type": "admob",
          "unit_id": "ca-app-pub-0000000000000001/0000000006"
        },
        {
          "ad_config": null,
          "ad_price": 32,
          "ad_type": "reward_video",
          "priority": 254,
          "type": "admob",
          "unit_id": "ca-app-pub-0000000000000001/0000000007"
        },
        {
          "ad_config": null,
          "ad_price": 31,
          "ad_type": "reward_video",
          "priority": 254,
          "type": "admob",
          "unit_id": "ca-app-pub-0000000000000001/0000000008"
        }
      ]
    }
  ]
}  """, AdsConfig::class.java)

/**
 * localData uses the same two places with nine sources each, listed by falling price. Interstitial
 * prices run from 50 down to 0 and reward_video prices from 60 down to 0.1. In both places the
 * first four sources have priority 255, the next four 254 and the last one 253. The reward entry
 * priced 0.1 is the only non-integer price, so the type AdsConfig declares for ad_price must
 * accept decimals. An Int field would make Gson throw while this property initializes, and since
 * both tables are set up in the same initializer, testLocalData would fail to load as well.
 */
val localData = Gson().fromJson("""{
  "ad_list": [
    {
      "ad_place": "check_in_concurrent",
      "ad_source": [
        {
          "ad_config": null,
          "ad_price": 50,
          "ad_type": "interstitial",
          "priority": 255,
          "type": "admob",
          "unit_id": "ca-app-pub-0000000000000002/0000000001"
        },
        {
          "ad_config": null,
          "ad_price": 38,
          "ad_type": "interstitial",
          "priority": 255,
          "type": "admob",
          "unit_id": "ca-app-pub-0000000000000002/0000000002"
        },
        {
          "ad_config": null,
          "ad_price": 30,
          "ad_type": "interstitial",
          "priority": 255,
          "type": "admob",
          "unit_id": "ca-app-pub-0000000000000002/0000000003"
        },
        {
          "ad_config": null,
          "ad_price": 20,
          "ad_type": "interstitial",
          "priority": 255,
          "type": "admob",
          "unit_id": "ca-app-pub-0000000000000002/0000000004"
        },
        {
          "ad_config": null,
          "ad_price": 12,
          "ad_type": "interstitial",
          "priority": 254,
          "type": "admob",
          "unit_id": "ca-app-pub-0000000000000002/0000000005"
        },
        {
          "ad_config": null,
          "ad_price": 7,
          "ad_type": "interstitial",
          "priority": 254,
          "type": "admob",
          "unit_id": "ca-app-pub-0000000000000002/0000000006"
        },
        {
          "ad_config": null,
          "ad_price": 4,
          "ad_type": "interstitial",
          "priority": 254,
          "type": "admob",
          "unit_id": "ca-app-pub-0000000000000002/0000000007"
        },
        {
          "ad_config": null,
          "ad_price": 2,
          "ad_type": "interstitial",
          "priority": 254,
          "type": "admob",
          "unit_id": "ca-app-pub-0000000000000002/0000000008"
        },
        {
          "ad_config": null,
          "ad_price": 0,
          "ad_type": "interstitial",
          "priority": 253,
          "type": "admob",
          "unit_id": "ca-app-pub-0000000000000002/0000000009"
        }
      ]
    },
    {
      "ad_place": "reward_concurrent",
      "ad_source": [
        {
          "ad_config": null,
          "ad_price": 60,
          "ad_type": "reward_video",
          "priority": 255,
          "type": "admob",
          "unit_id": "ca-app-pub-0000000000000002/0000000010"
        },
        {
          "ad_config": null,
          "ad_price": 46,
          "ad_type": "reward_video",
          "priority": 255,
          "type": "admob",
          "unit_id": "ca-app-pub-0000000000000002/0000000011"
        },
        {
          "ad_config": null,
          "ad_price": 36,
          "ad_type": "reward_video",
          "priority": 255,
          "type": "admob",
          "unit_id": "ca-app-pub-0000000000000002/0000000012"
        },
        {
          "ad_config": null,
          "ad_price": 26,
          "ad_type": "reward_video",
          "priority": 255,
          "type": "admob",
          "unit_id": "ca-app-pub-0000000000000002/0000000013"
        },
        {
          "ad_config": null,
          "ad_price": 20,
          "ad_type": "reward_video",
          "priority": 254,
          "type": "admob",
          "unit_id": "ca-app-pub-0000000000000002/0000000014"
        },
        {
          "ad_config": null,
          "ad_price": 11,
          "ad_type": "reward_video",
          "priority": 254,
          "type": "admob",
          "unit_id": "ca-app-pub-0000000000000002/0000000015"
        },
        {
          "ad_config": null,
          "ad_price": 5,
          "ad_type": "reward_video",
          "priority": 254,
          "type": "admob",
          "unit_id": "ca-app-pub-0000000000000002/0000000016"
        },
        {
          "ad_config": null,
          "ad_price": 2,
          "ad_type": "reward_video",
          "priority": 254,
          "type": "admob",
          "unit_id": "ca-app-pub-0000000000000002/0000000017"
        },
        {
          "ad_config": null,
          "ad_price": 0.1,
          "ad_type": "reward_video",
          "priority": 253,
          "type": "admob",
          "unit_id": "ca-app-pub-0000000000000002/0000000018"
        }
      ]
    }
  ]
}""", AdsConfig::class.java)
